/*
 * Shows the card payment option: a list of saved cards, each with a row that expands to take a CVV
 * and pay, and a form for a new card. The form formats the expiry date and the card number as they
 * are typed. Card data and offers come from the fragment arguments. A chosen saved card first
 * passes CVV validation. It then either opens an EMI prompt, when the card carries an EMI option,
 * or goes straight to the PaymentLauncher listener. EMI data returned through onActivityResult
 * goes to the same listener.
 */
package com.jalrono.payment.card;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import cardactions.SavedCardCvvEditorListener;
import cardactions.SavedCardCvvWatcher;
import cardactions.SavedCardEmiOptionCallback;
import cardactions.SavedCardPayClickListener;

import cardicons.CardBrandIcons;

import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.lib.common.login.ui.BindingClickListener;
import com.jalrono.lib.common.login.ui.FragmentActionListener;
import com.jalrono.lib.common.login.ui.FragmentClickListener;
import com.jalrono.lib.components.fragment.BaseFragment;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.payment.common.DateValidator;
import com.jalrono.payment.common.PaymentConfiguration;
import com.jalrono.payment.emi.EmiOptionPromptDialog;
import com.jalrono.payment.emi.TypeEmi;
import com.jalrono.payment.models.EmiData;

import databinding.FragmentOptionCardBinding;
import databinding.RowSavedCardPaymentBinding;

import java.util.List;

import launcher.PaymentLauncher;

import com.jalrono.lib.utils.StringUtils;

import validation.CvvValidator;

public class CardFragment extends BaseFragment {

  public static final String TAG = CardFragment.class.getCanonicalName();

  /**
   * Receives the selected payment mode; both call sites check it for null, so selection does
   * nothing while it is unset.
   */
  public PaymentLauncher listener;
  public FragmentOptionCardBinding binding;
  public TypeCard cardData;
  public String orderId;
  public TypeEmi emiType;
  public int amount;

  @Nullable
  @Override
  public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_option_card, container, false);
    // KEY_CARD_DATA must be in the arguments, because onViewCreated uses cardData without a null
    // check.
    cardData = (TypeCard) getArguments().getSerializable("KEY_CARD_DATA");
    PaymentConfiguration paymentConfiguration = (PaymentConfiguration) getArguments().getSerializable("KEY_CONFIGURATION");
    return binding.getRoot();
  }

  @Override
  public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    List<SavedCard> savedCards = cardData.getSavedCards();
    // With a null or empty list, the saved-card container keeps its layout visibility and only the
    // new-card header is reset.
    boolean hasSavedCards = savedCards != null && savedCards.size() != 0;
    if (hasSavedCards) {
      binding.savedCardsContainer.setVisibility(View.VISIBLE);
      for (int i = 0; i < savedCards.size(); i++) {
        SavedCard card = savedCards.get(i);
        // Inflated without a parent so the row can be added to the container below with addView.
        RowSavedCardPaymentBinding rowBinding =
            DataBindingUtil.inflate(getLayoutInflater(), R.layout.row_saved_card_payment, null,
                false);

        rowBinding.setSavedCard(card);
        rowBinding.cardNumberText.setText(card.getCardNumber());
        // The brand name goes through CardBrand.parse, so a name that matches no constant shows
        // the UNKNOWN icon instead of throwing.
        rowBinding.cardBrandIcon.setImageDrawable(CardBrandIcons.getIcon(requireContext(), Card.CardBrand.parse(card.getCardBrand())));

        rowBinding.cardHeader.setOnClickListener(new BindingClickListener(this, rowBinding, 1));

        rowBinding.cvvInput.setOnEditorActionListener(new SavedCardCvvEditorListener(this, card, rowBinding));

        rowBinding.cvvInput.addTextChangedListener(new SavedCardCvvWatcher(rowBinding));

        rowBinding.payButton.setOnClickListener(new SavedCardPayClickListener(this, card, rowBinding, 0));

        // Select the first card by default
        if (i == 0) {
          // At i == 0 the container holds no rows yet, so collapseSavedCards finds nothing.
          // resetCardHeader hides the new-card form, which leaves the first saved card as the only
          // expanded entry.
          resetCardHeader();
          collapseSavedCards();
          rowBinding.expandedView.setVisibility(View.VISIBLE);
          rowBinding.collapsedView.setVisibility(View.GONE);
        }

        binding.savedCardsContainer.addView(rowBinding.getRoot());

        // A 1dp divider follows every row, including the last. Dividers have no data binding,
        // which is why collapseSavedCards skips children whose getBinding returns null.
        ImageView divider = new ImageView(getActivity());
        divider.setBackgroundColor(getResources().getColor(R.color.divider));
        binding.savedCardsContainer.addView(divider,
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(getActivity(), 1)));
      }
    } else {

      //Set cardview header for new card
      resetCardHeader();
    }

    // Lets the new-card layout animate its bounds when the form is shown or hidden.
    binding.newCardLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
    binding.newCardHeader.setOnClickListener(new FragmentClickListener(this, 3));

    binding.payButton.setOnClickListener(new FragmentActionListener(this, 2));

    // Builds MM/YY as the user types. Typing 4 becomes 04/, and typing 1 then 2 becomes 12/.
    // Backspacing 12/3 leaves 12/, which the length-3 branch trims to 1; backspacing 12/ to 12
    // drops the month's last digit and also gives 1.
    binding.expiryDateInput.addTextChangedListener(new TextWatcher() {

      // to track whether backspace is being pressed or not
      public boolean deleting;

      @Override
      public void afterTextChanged(Editable editable) {
        // format the expiry date as MM/YY
        String text = editable.toString();
        int length = text.length();
        // Only a complete MM/YY is validated, with month at positions 0-1 and year at 3-4. A valid
        // date moves focus to the CVV; an invalid one shows an error on the layout.
        if (length == 5) {

          String month = text.substring(0, 2);
          String year = text.substring(3, 5);
          if (DateValidator.isValid(month, year)) {
            binding.cvvInput.requestFocus();
          } else {
            binding.expiryDateLayout.setError(getString(R.string.pmt_valid_card_exp_date));
          }

        } else {
          // Detached before setText so the rewrite does not re-enter this watcher, and attached
          // again at the end of this branch.
          binding.expiryDateInput.removeTextChangedListener(this);
          StringBuilder efg = new StringBuilder();
          efg.append(text);
          if (length > 0) {
            if (length == 1) {
              // A leading 0 or 1 can begin a two-digit month, so only other first digits are
              // padded.
              if (efg.charAt(0) != '1' && efg.charAt(0) != '0' && !deleting) {
                //automatically add '0' for month expiry
                efg.insert(0, "0");
                //add '/' after month expiry
                efg.append("/");
              }
            } else if (length == 3) {
              if (deleting) {
                //delete the '/' and preceding character while deleting
                efg.deleteCharAt(length - 1); // delete '/'
                efg.deleteCharAt(length - 2); // delete previous char
              }
            } else {
              if (length == 2) {
                if (!deleting) {
                  //add '/' after month expiry
                  efg.insert(length, "/");
                } else {
                  //delete last digit of month while deleting
                  efg.deleteCharAt(length - 1);
                }
              }
            }
            // Written back even when nothing changed, for example at length 4, and the cursor is
            // moved to the end.
            binding.expiryDateInput.setText(efg);
            binding.expiryDateInput.setSelection(binding.expiryDateInput.getText().length());
          }

          binding.expiryDateInput.addTextChangedListener(this);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // replaced characters mean backspace is being pressed
        if (before == 0) {
          deleting = false;
        } else {
          deleting = true;
        }
      }
    });

    // text change listener for card number
    binding.cardNumberInput.addTextChangedListener(new TextWatcher() {

      // to track whether to format the card number or not
      public boolean formatting = false;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Empty input clears the brand icon and skips formatting.
        if (StringUtils.isEmpty(text)) {
          binding.cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          return;
        }
        // The flag is set before this watcher's own setText, so the afterTextChanged pass that
        // setText causes only clears the flag.
        if (!formatting) {
          Card.CardBrand cardBrand = Card.CardBrand.forCardNumber(text);

          // The length counts spaces. Above four characters the pay button is enabled and the
          // number is reformatted by brand, so 41111 becomes 4111 1. At four or fewer the pay
          // button is disabled; the brand icon is updated only in this short case.
          if (text.length() > 4) {
            formatting = true;
            binding.payButton.setEnabled(true);
            binding.cardNumberInput.setText(cardBrand.formatNumber(text));
            binding.cardNumberInput.setSelection(binding.cardNumberInput.getText().length());
          } else {
            binding.payButton.setEnabled(false);
            binding.cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(null, null,
                CardBrandIcons.getIcon(requireContext(), cardBrand), null);
          }
        } else {
          formatting = false;
        }
      }
    });
    binding.setOffers(cardData.getOffers());
  }

  public final void collapseSavedCards() {
    // Walks every child of the container, rows and dividers alike, and switches each row to its
    // collapsed view.
    for (int i = 0; i < binding.savedCardsContainer.getChildCount(); i++) {
      View view = binding.savedCardsContainer.getChildAt(i);
      RowSavedCardPaymentBinding rowBinding = DataBindingUtil.getBinding(view);
      if (rowBinding != null) {
        rowBinding.expandedView.setVisibility(View.GONE);
        rowBinding.collapsedView.setVisibility(View.VISIBLE);
      }
    }
  }

  public final void resetCardHeader() {
    binding.newCardForm.setVisibility(View.GONE);
    binding.newCardArrow.setRotation(0);
  }

  public final void notifyCardSelected(SavedCard savedCard, String rowBindingText) {
    // Wraps the saved card's ISIN, token and brand together with the entered text, which
    // selectSavedCard has validated as the CVV, into the models SavedCard that the listener takes.
    final com.jalrono.payment.models.SavedCard card =
        new com.jalrono.payment.models.SavedCard(savedCard.getCardIsin(),
            savedCard.getCardToken(), savedCard.getCardBrand(), rowBindingText);

    if (listener != null) {
      listener.onPaymentModeSelected(card, false);
    }
  }

  public final void selectSavedCard(SavedCard savedCard, String rowBindingText) {
    // Checks run in order. An invalid CVV stops with a toast, a card with an EMI option opens the
    // EMI prompt, and any other card is selected at once.
    boolean validCardCvv = CvvValidator.isValid(rowBindingText);
    if (!validCardCvv) {
      Toast.makeText(getActivity(), getString(R.string.pmt_valid_card_cvv), Toast.LENGTH_SHORT)
          .show();
    } else if (savedCard.getEmiOption() != null) {
      // Read from the arguments again rather than from the amount field; both come from
      // KEY_AMOUNT.
      int amount = getArguments().getInt("KEY_AMOUNT");
      boolean noCostEmiAvailable = SavedCard.isNoCostEmiAvailable(savedCard);
      EmiOptionPromptDialog dialog = new EmiOptionPromptDialog();
      Bundle bundle = new Bundle();
      bundle.putInt("KEY_AMOUNT", amount);
      bundle.putBoolean("KEY_NO_COST_EMI_AVAILABLE", noCostEmiAvailable);
      dialog.setArguments(bundle);
      // The callback is given the card and the CVV text, the same inputs that notifyCardSelected
      // takes.
      dialog.listener = new SavedCardEmiOptionCallback(this, savedCard,
          rowBindingText);
      dialog.show(getChildFragmentManager(), EmiOptionPromptDialog.TAG);
    } else {
      notifyCardSelected(savedCard, rowBindingText);
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 500 with RESULT_OK is handled. data is used without a null check, so such
    // a result must carry an intent.
    if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
      EmiData emiData = (EmiData) data.getSerializableExtra("KEY_EMI_DATA");
      if (listener != null) {
        listener.onPaymentModeSelected(emiData, false);
      }
    }
  }

  @Override
  public final void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is used without a null check, so the fragment must be created with arguments
    // that hold these keys.
    Bundle args = getArguments();
    this.orderId = args.getString("KEY_ORDER_ID");
    this.emiType = (TypeEmi) args.getSerializable("KEY_EMI");
    this.amount = args.getInt("KEY_AMOUNT");
  }
}
