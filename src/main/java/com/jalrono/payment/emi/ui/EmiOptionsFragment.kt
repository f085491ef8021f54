/*
 * Builds an EMI options screen with three parts: a strip of supported-bank logos, one expandable
 * layout for each saved card that has an EMI option, and a section for entering a new card.
 * onCreate reads back the arguments that newInstance packed. onViewCreated then connects
 * view-model LiveData to the bind helpers, which switch between loading, success and error views.
 * The companion extensions that touch binding need onCreateView to have run first. Every
 * terms-selection layout goes into selectionLayouts, which clearOtherSelections uses to keep one
 * choice active across saved cards and the new-card section.
 */
package com.jalrono.payment.emi.ui

import android.animation.LayoutTransition
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.common.login.ui.EmiDataObserver
import com.jalrono.lib.common.login.ui.SubmitClickListener
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.lib.utils.AppUtils
import com.jalrono.payment.card.EmiOption
import com.jalrono.payment.card.SavedCard
import com.jalrono.payment.emi.TypeEmi
import com.jalrono.payment.emi.data.EmiBank
import com.jalrono.payment.emi.lifecycle.EmiViewModel
import com.jalrono.payment.models.EmiData
import resource.Resource
import views.ViewUtils
import databinding.FragmentEmiOptionsBinding
import databinding.ItemBankLogoBinding
import hd.EmiSectionHelper
import id.PaymentsViewModelFactory
import java.io.IOException
import javax.inject.Inject
import kotlin.math.min
import retrofit2.HttpException
import unnamed.Injector
import zd.CardEmiListener
import zd.CardNumberTextWatcher
import zd.CvvTextWatcher
import zd.EmiSectionCallback
import zd.EmiTermsSelectionListener
import zd.ErrorRetryListener
import zd.ExpiryTextWatcher
import zd.TermsCallback
import zd.ViewAllBanksListener

class EmiOptionsFragment : BaseFragment() {

    /**
     * Hooks a host can implement to receive the loaded bank list and EMI data.
     */
    interface EmiOptionsCallback {

        fun onBanksLoaded(banks: List<EmiBank>)

        fun onEmiDataLoaded(emiData: EmiData)
    }

    companion object {

        /**
         * Canonical class name, usable as a fragment tag.
         */
        val TAG = EmiOptionsFragment::class.java.canonicalName as String

        private const val KEY_EMI_OPTIONS = "KEY_EMI_OPTIONS"

        private const val KEY_AMOUNT = "KEY_AMOUNT"

        private const val KEY_PAYMENT_ID = "KEY_PAYMENT_ID"

        private const val KEY_EMI_CARD = "KEY_EMI_CARD"

        /**
         * Limits how many logos the banks strip shows. The view-all button still gets the full
         * list.
         */
        private const val MAX_SUPPORTED_BANKS = 5

        /**
         * Packs every value that onCreate reads back. The card may be null, and then no saved-card
         * layout starts preselected, because no card equals null.
         */
        fun newInstance(emiOptions: TypeEmi, card: SavedCard?, amount: Float, paymentId: String) =
            EmiOptionsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_EMI_OPTIONS, emiOptions)
                    putSerializable(KEY_EMI_CARD, card)
                    putFloat(KEY_AMOUNT, amount)
                    putString(KEY_PAYMENT_ID, paymentId)
                }
            }

        private fun EmiOptionsFragment.bindSupportedBanks(resource: Resource<List<EmiBank>>) {
            resource.onSuccess {
                // With 8 banks, min(5, 8) = 5 logos are shown. With 3 banks, all 3 are shown.
                val displayCount = min(MAX_SUPPORTED_BANKS, it.size)
                val supportedBanks = it.take(displayCount)
                // Each logo is inflated against the container only to get layout params, then
                // attached with its own params below.
                supportedBanks.forEach { bank ->
                    val logoBinding = DataBindingUtil.inflate<ItemBankLogoBinding>(
                        LayoutInflater.from(requireContext()),
                        R.layout.item_bank_logo,
                        binding.banks.banksContainer,
                        false
                    )
                    logoBinding.logo = bank.logo
                    binding.banks.banksContainer.addView(
                        logoBinding.root,
                        ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // Converts 8 dp to pixels for the device density, so logos keep the
                            // same visual gap on any screen.
                            marginEnd = AppUtils.dpToPx(8f, requireContext()).toInt()
                        }
                    )
                }

                // The listener gets the whole list, not just the displayed logos.
                binding.banks.viewAllButton.setOnClickListener(
                    ViewAllBanksListener(
                        this@bindSupportedBanks,
                        it
                    )
                )
            }
        }

        private fun EmiOptionsFragment.bindCardEmiOptions(resource: Resource<EmiOption>) {

            // Loading hides any earlier error before showing the spinner, so the two are not
            // visible together.
            resource.onLoading {
                ViewUtils.hideViews(binding.content.cardSection.errorLayout.root)
                ViewUtils.showViews(arrayOf<View>(binding.content.cardSection.loadingIndicator), View.VISIBLE)
            }

            resource.onSuccess {
                ViewUtils.hideViews(
                    binding.content.cardSection.loadingIndicator,
                    binding.content.cardSection.errorLayout.root
                )

                // Hands the fetched option to the new-card terms selection.
                binding.content.cardSection.termsSelection.setCardEmiOption(it)
            }

            resource.onError { _, error ->
                ViewUtils.hideViews(binding.content.cardSection.loadingIndicator)
                ViewUtils.showViews(arrayOf<View>(binding.content.cardSection.errorLayout.root), View.VISIBLE)
                val errorBinding = binding.content.cardSection.errorLayout

                // A network IOException shows the connectivity message and an HttpException shows
                // the generic message. Any other error shows the EMI-card message.
                errorBinding.errorText.text = getString(
                    when {
                        error is IOException -> R.string.no_internet_connectivity
                        error is HttpException -> R.string.generic_error_message
                        else -> R.string.emi_card_error
                    }
                )
                // Tapping the error text passes the original error and this fragment to the retry
                // listener.
                errorBinding.errorText.setOnClickListener(
                    ErrorRetryListener(
                        error,
                        this@bindCardEmiOptions
                    )
                )
                // The error icon appears only for errors that are neither HTTP nor network
                // failures.
                if (error is HttpException || error is IOException) {
                    ViewUtils.hideViews(errorBinding.errorIcon)
                } else {
                    ViewUtils.showViews(arrayOf<View>(errorBinding.errorIcon), View.VISIBLE)
                }
            }
        }

        /**
         * Clears every registered layout except the chosen one, so at most one terms choice stays
         * selected on the screen.
         */
        fun EmiOptionsFragment.clearOtherSelections(selected: CardEmiTermsSelectionLayout) {
            selectionLayouts.forEach {
                if (it != selected) {
                    it.clearSelection()
                }
            }
        }

        fun EmiOptionsFragment.submitCardBin() {
            // Removes spaces so the prefix counts digits only. For example, "4111 1111 1111 1111"
            // becomes "4111111111111111".
            val cardNumber = binding.content.cardSection.cardNumberInput.text.toString().trim().replace(" ", "")
            // Needs at least six characters after spaces are removed, or substring throws. The
            // example above yields "411111".
            val cardBin = cardNumber.substring(0, 6)

            // Sends the card prefix together with the amount and payment id read from the
            // arguments.
            emiViewModel.requestEmiTermsForCard(cardBin, amount, paymentId)
        }

        fun EmiOptionsFragment.showEmiDisclaimer(disclaimer: String) {
            // Reuses a disclaimer sheet already registered under the tag, and creates one only if
            // none exists.
            val dialogFragment = (childFragmentManager.findFragmentByTag(EmiDisclaimerSheetFragment.TAG)
                ?: EmiDisclaimerSheetFragment.newInstance(disclaimer)) as BottomSheetDialogFragment
            // The isAdded check stops a second tap from showing the same sheet twice.
            if (!dialogFragment.isAdded) {
                dialogFragment.show(childFragmentManager, EmiDisclaimerSheetFragment.TAG)
            }
        }
    }

    /**
     * Holds one selection layout per saved card with an EMI option, plus the new-card section's
     * layout.
     */
    val selectionLayouts = HashSet<CardEmiTermsSelectionLayout>()

    @Inject
    lateinit var viewmodelFactory: PaymentsViewModelFactory

    lateinit var emiViewModel: EmiViewModel

    lateinit var binding: FragmentEmiOptionsBinding

    lateinit var emiOptions: TypeEmi

    var amount: Float = 0.0f

    lateinit var paymentId: String

    var callback: EmiOptionsCallback? = null

    /**
     * Observed by EmiDataObserver for as long as the view lives.
     */
    val emiDataLiveData = MutableLiveData<EmiData>()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before viewmodelFactory is used below. Otherwise the lateinit access
        // throws.
        Injector.inject(this)
        super.onCreate(savedInstanceState)

        emiViewModel = ViewModelProviders.of(this, viewmodelFactory).get(EmiViewModel::class.java)

        // These casts throw if arguments are missing, so the fragment must be created through
        // newInstance.
        emiOptions = arguments?.getSerializable(KEY_EMI_OPTIONS) as TypeEmi
        amount = arguments?.getFloat(KEY_AMOUNT) as Float
        paymentId = arguments?.getString(KEY_PAYMENT_ID) as String
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_emi_options,
            container,
            false
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            // CHANGING transitions animate size changes when child layouts expand or collapse.
            content.cardSectionContainer.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
            content.emiOptionsContainer.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        }

        // Observers tied to viewLifecycleOwner stop when the view is destroyed, so they never
        // touch a stale binding.
        emiViewModel.banks.observe(
            viewLifecycleOwner,
            Observer { bindSupportedBanks(it) }
        )
        emiViewModel.requestSupportedBanks(amount, paymentId)

        emiDataLiveData.observe(
            viewLifecycleOwner,
            EmiDataObserver(this@EmiOptionsFragment)
        )

        binding.submitButton.setOnClickListener(SubmitClickListener(this@EmiOptionsFragment))

        // Starts from an empty container, so only the card layouts and dividers built below
        // appear.
        binding.content.emiOptionsContainer.removeAllViews()

        emiOptions.typeEmi?.options?.forEach {
            // Cards without an EMI option are skipped. A layout starts preselected when its card
            // equals the card passed to newInstance.
            it.emiOption?.let { emiOption ->
                val emiCardExpandableLayout = CardEmiExpandableLayout(
                    requireContext(),
                    it,
                    amount,
                    emiOption,
                    it == arguments?.getSerializable(KEY_EMI_CARD)
                )

                // Each card gets its own listener, which holds that card, its layout and its terms
                // selection.
                emiCardExpandableLayout.emiTermsSelectionListener = EmiTermsSelectionListener(
                    cardEmiExpandableLayout = emiCardExpandableLayout,
                    emiOptionsFragment = this@EmiOptionsFragment,
                    termsSelectionLayout = emiCardExpandableLayout.emiTermsSelectionLayout,
                    savedCard = it
                )

                emiCardExpandableLayout.listener = CardEmiListener(
                    emiOptionsFragment = this@EmiOptionsFragment
                )

                binding.content.emiOptionsContainer.addView(emiCardExpandableLayout)

                // Adds a divider after every card, including the last one.
                binding.content.emiOptionsContainer.addView(View(context).apply {
                    this.setBackgroundResource(R.drawable.cmp_horizontal_divider)
                })

                // Registers the card's selection layout so that choosing a plan elsewhere can
                // clear it.
                selectionLayouts.add(emiCardExpandableLayout.emiTermsSelectionLayout)
            }
        }

        emiViewModel.emiOption.observe(
            viewLifecycleOwner,
            Observer { bindCardEmiOptions(it) }
        )

        // Added after the loop, so the new-card section joins the same single-choice group.
        selectionLayouts.add(binding.content.cardSection.termsSelection)

        // True only when the options list exists and is empty. A null typeEmi or null options
        // gives false, so the background is white.
        val emptyList = emiOptions.typeEmi?.options?.isEmpty() ?: false
        if (emptyList) {
            binding.content.cardSection.root.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent_accent_color))
        } else {
            binding.content.cardSection.root.setBackgroundColor(Color.WHITE)
        }
        binding.content.cardSection.apply {
            EmiSectionHelper.update(emiTermsTitle, emiTermsHint, emiTermsDivider, !emptyList,
                EmiSectionCallback(this@EmiOptionsFragment)
            )
        }

        binding.content.cardSection.termsSelection.apply {
            // Gives the new-card terms selection the full amount.
            setFullPaymentAmount(amount)
            callback = TermsCallback(emiOptionsFragment = this@EmiOptionsFragment, termsSelectionLayout = this)
        }

        // Each watcher gets the fragment, so its input changes can act on the fragment's state.
        binding.content.cardSection.expiryInput.addTextChangedListener(ExpiryTextWatcher(this@EmiOptionsFragment))
        binding.content.cardSection.cvvInput.addTextChangedListener(CvvTextWatcher(this@EmiOptionsFragment))
        binding.content.cardSection.cardNumberInput.addTextChangedListener(
            CardNumberTextWatcher(this@EmiOptionsFragment)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
