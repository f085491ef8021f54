/*
 * Full-screen dialog for choosing a net-banking option, with a popular section, an other section
 * and a live search. The bank data comes from the fragment arguments in onCreate. onViewCreated
 * then splits the option list, fills both sections with inflated rows separated by 1 dp dividers,
 * and wires a text watcher. Each edit either restores the two sections or hides them and rebuilds
 * the results section from the full option list. Rows in each section get a different click
 * listener, with the bank set as the row tag.
 */
package com.jalrono.payment.netbanking;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.lib.common.login.ui.ResultClickListener;
import com.jalrono.lib.common.login.ui.RowClickListener;
import com.jalrono.lib.utils.AppUtils;
import com.squareup.picasso.Picasso;

import databinding.FragmentSearchNetBankingBinding;
import databinding.RowSearchNetBankingBinding;
import listeners.PopularBankClickListener;
import navigation.NavigationClickListener;
import com.jalrono.lib.utils.StringUtils;
import views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchNetBankingFragment extends DialogFragment {

    public static final String TAG = SearchNetBankingFragment.class.getCanonicalName();

    public FragmentSearchNetBankingBinding binding;
    public TypeNetBanking                  typeNetBanking;
    public SearchListener                  listener;

    public final View createDivider() {
        // A plain view with a fixed translucent background; the code here adds it with a
        // full-width, 1 dp-high layout, so it serves as a separator line.
        final View view = new ImageView(getActivity());
        view.setBackgroundColor(Color.parseColor("#0a000000"));
        return view;
    }

    public final void closeSearch() {
        // Hides the soft keyboard, then pops the fragment manager's most recent back-stack entry
        // rather than calling dismiss.
        AppUtils.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be present; a missing key leaves the field null, and onViewCreated
        // then throws when reading the options.
        typeNetBanking = (TypeNetBanking) getArguments().getSerializable("KEY_NET_BANKING_DATA");
    }

    @Nullable @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_search_net_banking, container,
                false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pmt_net_banking);
        toolbar.setNavigationIcon(R.drawable.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 2));
        // The first four options form the popular section, the rest the other section
        final List<NetBanking> popularBanks = typeNetBanking.getOptions()
                .subList(0, Math.min(4, typeNetBanking.getOptions().size()));
        if (popularBanks != null && !popularBanks.isEmpty()) {
            for (int i = 0; i < popularBanks.size(); i++) {
                final NetBanking netBanking = popularBanks.get(i);
                final RowSearchNetBankingBinding rowSearchNetBankingBinding
                        = DataBindingUtil.inflate(getLayoutInflater(), R.layout.row_search_net_banking, null, false);
                rowSearchNetBankingBinding.bankName.setText(netBanking.getName());
                Picasso.with(getContext()).load(netBanking.getLogo()).into(rowSearchNetBankingBinding.bankLogo);
                rowSearchNetBankingBinding.getRoot().setTag(netBanking);
                rowSearchNetBankingBinding.getRoot().setOnClickListener(new PopularBankClickListener(this, 3));
                binding.popularBanksContainer.addView(rowSearchNetBankingBinding.getRoot());
                // Dividers go only between rows, so four rows add three dividers and the container
                // holds seven children.
                if (i != popularBanks.size() - 1) {
                    binding.popularBanksContainer.addView(createDivider(),
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(), 1)));
                }
            }
        }
        else {
            // Reached only when the option list is empty, since a sublist starting at 0 is empty
            // only then.
            binding.popularBanksSection.setVisibility(View.GONE);
        }

        // Example: with ten options the popular list holds indexes 0 to 3 and this list 4 to 9;
        // with three options popular holds all three and this is the empty range from 3 to 3.
        // Math.min keeps both subList bounds within the list size, and the options list must be
        // non-null.
        final List<NetBanking> otherBanks = typeNetBanking.getOptions()
                .subList(Math.min(4, typeNetBanking.getOptions().size()), typeNetBanking.getOptions().size());

        if (otherBanks != null && !otherBanks.isEmpty()) {
            for (int i = 0; i < otherBanks.size(); i++) {
                final NetBanking netBanking = otherBanks.get(i);
                final RowSearchNetBankingBinding rowSearchNetBankingBinding
                        = DataBindingUtil.inflate(getLayoutInflater(), R.layout.row_search_net_banking, null, false);
                rowSearchNetBankingBinding.bankName.setText(netBanking.getName());
                Picasso.with(getContext()).load(netBanking.getLogo()).into(rowSearchNetBankingBinding.bankLogo);
                rowSearchNetBankingBinding.getRoot().setTag(netBanking);
                rowSearchNetBankingBinding.getRoot().setOnClickListener(new RowClickListener(this, 4));
                binding.otherBanksContainer.addView(rowSearchNetBankingBinding.getRoot());
                if (i != otherBanks.size() - 1) {
                    binding.otherBanksContainer.addView(createDivider(),
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(), 1)));
                }
            }
        }
        else {
            // Reached when there are four options or fewer.
            binding.otherBanksSection.setVisibility(View.GONE);
        }

        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String query = s.toString();
                // Clearing the query sets each non-empty section visible and hides the results section.
                if (StringUtils.isEmpty(query)) {
                    // Visibility follows the child counts rather than being forced on, so a
                    // section hidden at setup because it had no banks stays hidden.
                    binding.popularBanksSection.setVisibility(
                            binding.popularBanksContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                    binding.otherBanksSection.setVisibility(
                            binding.otherBanksContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                    ViewUtils.hide(binding.searchResultsSection);
                }
                else {
                    final List<NetBanking> filteredList = new ArrayList<>();
                    for (final NetBanking bank : typeNetBanking.getOptions()) {
                        // Matching is a case-insensitive substring test over all options in list
                        // order, not only over the previous results, so the query bAN matches any
                        // name containing bank in any case. Both sides are lower-cased with the
                        // default locale.
                        if (bank.getName().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(bank);
                        }
                    }

                    ViewUtils.hide(binding.popularBanksSection, binding.otherBanksSection);
                    ViewUtils.setVisibility(new View[] {binding.searchResultsSection}, View.VISIBLE);
                    // Cleared first so that rows from the previous edit do not pile up under the
                    // new ones.
                    binding.searchResultsContainer.removeAllViews();
                    if (filteredList.isEmpty()) {
                        // The results section stays visible but empty, and the toast repeats for
                        // each edit that still finds nothing.
                        Toast.makeText(getActivity(), "No Bank found", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        for (int i = 0; i < filteredList.size(); i++) {
                            final NetBanking netBanking = filteredList.get(i);
                            final RowSearchNetBankingBinding rowSearchNetBankingBinding
                                    = DataBindingUtil.inflate(getLayoutInflater(), R.layout.row_search_net_banking, null,
                                    false);
                            rowSearchNetBankingBinding.bankName.setText(netBanking.getName());
                            Picasso.with(getContext()).load(netBanking.getLogo()).into(rowSearchNetBankingBinding.bankLogo);
                            rowSearchNetBankingBinding.getRoot().setTag(netBanking);
                            // Result rows use their own listener type, bound to the outer fragment
                            // because this code runs inside the anonymous watcher.
                            rowSearchNetBankingBinding.getRoot().setOnClickListener(
                                    new ResultClickListener(SearchNetBankingFragment.this, 6));
                            binding.searchResultsContainer.addView(rowSearchNetBankingBinding.getRoot());

                            if (i != filteredList.size() - 1) {
                                binding.searchResultsContainer.addView(createDivider(),
                                                  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(), 1)));
                            }
                        }

                    }
                }
            }
        });

    }

    @Override
    public int getTheme() {
        // DialogFragment reads this when it builds its dialog, so the search opens in this library
        // style.
        return R.style.JalronoTheme_Expanding_Dialog;
    }

    public interface SearchListener {

    }
}
