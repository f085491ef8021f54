/*
 * Shows a bottom sheet where the user pays an order amount either by typing a UPI id or by picking
 * one of the listed UPI apps. onCreate reads the order id, date, UPI data and amount from the
 * arguments and gets two view models through the injected factory. The payments view model is
 * fetched from the fragment tagged PaymentOptionsFragment.FRAGMENT_TAG, so the app list comes from
 * that screen's state, while the UPI view model belongs to this sheet. Typed text gets a local '@'
 * check that enables or disables submit, and emissions from upiInfoLiveData switch between the
 * loading, verified and invalid views.
 */
package com.jalrono.payment.recommendation.ui

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.common.login.ui.ClickListener
import com.jalrono.lib.common.login.ui.CloseClickListener
import com.jalrono.lib.utils.DateUtils
import com.jalrono.payment.async.PaymentsViewModel
import com.jalrono.payment.async.UpiViewModel
import com.jalrono.payment.models.Upi
import com.jalrono.payment.upi.TypeUpi
import com.jalrono.payment.view.PaymentOptionsFragment

import upioptions.DialogShowListener
import upioptions.EditorActionListener
import upioptions.RetryClickListener

import views.ViewUtils

import databinding.FragmentUpiOptionsBinding
import databinding.ItemUpiOptionBinding

import id.PaymentsViewModelFactory

import clicklisteners.UpiAppClickListener

import actions.SubmitClickListener

import unnamed.Injector

import java.util.Date

import javax.inject.Inject

class UpiOptionsFragment : BottomSheetDialogFragment() {

    lateinit var binding: FragmentUpiOptionsBinding

    /**
     * Emptied in onDestroyView, so nothing stored here outlives the view hierarchy.
     */
    private val cache: MutableMap<Any, Any> = mutableMapOf()

    private lateinit var orderId: String

    private lateinit var orderDate: Date

    lateinit var upiData: TypeUpi

    private var amount = 0f

    /**
     * Stays null unless the host assigns it.
     */
    var listener: UpiSelectionListener? = null

    /**
     * Filled by Injector.inject at the start of onCreate and used for both view model lookups.
     */
    @Inject
    lateinit var factory: PaymentsViewModelFactory

    private lateinit var paymentsViewModel: PaymentsViewModel

    lateinit var upiViewModel: UpiViewModel

    /**
     * The date is formatted as a two-digit day, full month name and four-digit year, then passed
     * with orderId, in that order, into the upi_details format string. It must only be called
     * after onCreate, because reading an unset lateinit throws.
     */
    fun buildTitle(): String = DateUtils.format(orderDate, "dd MMMM yyyy").let { date ->
        getString(R.string.upi_details).format(orderId, date)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before anything else so that factory is set before the view model lookups below.
        Injector.inject(this)
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.JalronoTheme_BottomSheet_InputDialog)

        // When arguments is null the casts fail and throw, so callers must supply a bundle. A
        // missing float key makes getFloat return 0f.
        orderId = arguments?.getString("KEY_ORDER_ID") as String
        orderDate = arguments?.getSerializable("KEY_ORDER_DATE") as Date
        upiData = arguments?.getSerializable("KEY_UPI") as TypeUpi
        amount = arguments?.getFloat("KEY_AMOUNT") as Float

        // paymentsViewModel is assigned only when the tagged fragment is in the activity's
        // manager. onViewCreated reads it without a check, so that fragment must already be added.
        requireActivity().supportFragmentManager.findFragmentByTag(PaymentOptionsFragment.FRAGMENT_TAG)?.also {
            paymentsViewModel = ViewModelProviders.of(it, factory).get(PaymentsViewModel::class.java)
        }

        upiViewModel = ViewModelProviders.of(this, factory).get(UpiViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setOnShowListener(DialogShowListener(this))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the dialog attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_upi_options, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            setAmount(this@UpiOptionsFragment.amount)
            setUpi(upiData)
            closeButton.setOnClickListener(CloseClickListener(this@UpiOptionsFragment, 3))

            layout.upiInput.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Status views from the previous text no longer apply, so they are cleared on
                    // every edit.
                    hideStatusViews()
                    val text = binding.layout.upiInput.text.toString()
                    // A UPI id needs text on both sides of the '@'
                    if (text.contains("@") && !text.startsWith("@") && !text.endsWith("@")) {
                        showValidState()
                    } else {
                        showInvalidState()
                    }
                }
            })

            layout.submitButton.setOnClickListener(SubmitClickListener(this@UpiOptionsFragment, 6))

            layout.validIcon.setOnClickListener(ClickListener(this@UpiOptionsFragment, 4))

            layout.upiInput.setOnEditorActionListener(EditorActionListener(this@UpiOptionsFragment))

            layout.retryButton.setOnClickListener(RetryClickListener(this@UpiOptionsFragment, 0))

            // Observes with viewLifecycleOwner, so the observer is removed when the view is
            // destroyed and never touches a stale binding.
            upiViewModel.upiInfoLiveData.observe(viewLifecycleOwner) { resource ->
                resource.onSuccess { info ->
                    if (info.isValid()) {
                        // A verified id shows the returned name and swaps the submit button for
                        // validIcon.
                        binding.layout.setName(info.getName())
                        ViewUtils.setVisibility(arrayOf<View>(binding.layout.loadingView, binding.layout.invalidView), View.INVISIBLE)
                        ViewUtils.setVisibility(arrayOf<View>(binding.layout.verifiedView), View.VISIBLE)
                        ViewUtils.setVisibility(arrayOf<View>(binding.layout.submitButton), View.INVISIBLE)
                        ViewUtils.setVisibility(arrayOf<View>(binding.layout.validIcon), View.VISIBLE)
                    } else {
                        // An id rejected by the check shows invalidView and leaves submit visible
                        // but disabled.
                        ViewUtils.setVisibility(arrayOf<View>(binding.layout.loadingView, binding.layout.verifiedView), View.INVISIBLE)
                        ViewUtils.setVisibility(arrayOf<View>(binding.layout.invalidView), View.VISIBLE)
                        showInvalidState()
                    }
                }
                resource.onError { _, _ ->
                    hideStatusViews()
                    showInvalidState()
                    Toast.makeText(this@UpiOptionsFragment.context, R.string.generic_error_message, Toast.LENGTH_LONG).show()
                    showValidState()
                }
                resource.onLoading {
                    // While a check is pending only the loading view shows, and submit stays
                    // disabled.
                    ViewUtils.setVisibility(arrayOf<View>(binding.layout.verifiedView, binding.layout.invalidView), View.INVISIBLE)
                    ViewUtils.setVisibility(arrayOf<View>(binding.layout.loadingView), View.VISIBLE)
                    showInvalidState()
                }
            }
        }

        hideResultViews()
        // The progress view stays up until the app list first emits.
        ViewUtils.setVisibility(arrayOf<View>(binding.progressView), View.VISIBLE)
        paymentsViewModel.getUpiAppPackages().observe(this) { apps ->
            hideResultViews()
            // An empty list hides the header and shows emptyMessage, and the loop below then adds
            // no rows.
            if (apps.isEmpty()) {
                ViewUtils.hide(binding.optionsHeader)
                ViewUtils.setVisibility(arrayOf<View>(binding.emptyMessage), View.VISIBLE)
            } else {
                ViewUtils.setVisibility(arrayOf<View>(binding.llOptions, binding.optionsHeader), View.VISIBLE)
            }
            val options = binding.llOptions
            // One listener is shared by every row. Each row's optionContainer tag holds its app,
            // so the click target tells which app was picked.
            val clickListener = UpiAppClickListener(this, 4)
            // Clearing first keeps a second emission from appending duplicate rows.
            options.removeAllViews()
            val inflater = LayoutInflater.from(options.context)
            for (app in apps) {
                val itemBinding = ItemUpiOptionBinding.inflate(inflater, options, false)
                itemBinding.setUpiApp(app)
                itemBinding.setAmount(amount)
                itemBinding.optionContainer.tag = app
                itemBinding.optionContainer.setOnClickListener(clickListener)
                options.addView(itemBinding.root)
            }
        }
    }

    /**
     * Hides all three result views of the UPI id check.
     */
    fun hideStatusViews() {
        ViewUtils.setVisibility(arrayOf<View>(binding.layout.invalidView, binding.layout.loadingView, binding.layout.verifiedView), View.INVISIBLE)
    }

    /**
     * Hides the app list, its progress view and the empty message before one of them is shown.
     */
    fun hideResultViews() {
        ViewUtils.hide(binding.llOptions, binding.progressView, binding.emptyMessage)
    }

    /**
     * Hides validIcon and shows submit disabled. It differs from showValidState only in the
     * enabled flag.
     */
    fun showInvalidState() {
        ViewUtils.setVisibility(arrayOf<View>(binding.layout.validIcon), View.INVISIBLE)
        ViewUtils.setVisibility(arrayOf<View>(binding.layout.submitButton), View.VISIBLE)
        binding.layout.submitButton.isEnabled = false
    }

    /**
     * Also hides validIcon. Only the verified branch of the observer makes it visible.
     */
    fun showValidState() {
        ViewUtils.setVisibility(arrayOf<View>(binding.layout.validIcon), View.INVISIBLE)
        ViewUtils.setVisibility(arrayOf<View>(binding.layout.submitButton), View.VISIBLE)
        binding.layout.submitButton.isEnabled = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cache.clear()
    }

    /**
     * Contract for the host object held in listener.
     */
    interface UpiSelectionListener {
        fun onUpiSelected(upi: Upi, isIntent: Boolean)
    }

    companion object {
        @JvmField
        val TAG: String? = UpiOptionsFragment::class.java.canonicalName
    }
}
