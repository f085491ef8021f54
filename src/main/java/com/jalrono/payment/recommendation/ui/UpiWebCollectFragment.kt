/*
 * Shows a bottom sheet where a UPI id is typed, checked locally for shape, then verified through
 * UpiViewModel, whose upiInfoLiveData decides which feedback views and submit control are shown.
 * Typing resets feedback and toggles the verify button, and a valid result replaces that button
 * with the verified icon and shows the returned name. Dependencies are injected in onAttach before
 * onCreate builds the view model from the factory. The helpers hideLoadingViews, disableSubmit and
 * enableSubmit all touch the binding, so they only work after onCreateView.
 */
package com.jalrono.payment.recommendation.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.common.login.ui.DismissClickListener
import com.jalrono.lib.common.login.ui.ImeActionListener
import com.jalrono.lib.common.login.ui.ResendClickListener
import com.jalrono.lib.common.login.ui.VerifyClickListener
import com.jalrono.payment.async.UpiViewModel
import databinding.FragmentUpiWebCollectBinding
import id.PaymentsViewModelFactory
import javax.inject.Inject
import listeners.BottomSheetShowListener
import listeners.ClearClickListener
import unnamed.Injector
import views.ViewUtils

/**
 * A bottom sheet to enter and verify a UPI id for web collect requests.
 *
 */

class UpiWebCollectFragment : BottomSheetDialogFragment() {

  lateinit var binding: FragmentUpiWebCollectBinding
  lateinit var upiViewModel: UpiViewModel

  @Inject
  lateinit var factory: PaymentsViewModelFactory
  var listener: UpiWebCollectListener? = null

  override fun onAttach(context: Context) {
    // Injection runs before onCreate, so factory is already set when onCreate reads it; without it
    // the lateinit would be read uninitialized.
    Injector.inject(this)
    super.onAttach(context)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, R.style.JalronoTheme_BottomSheet_InputDialog)

    // The view model is scoped to this fragment, so it and its live data survive configuration
    // changes but not the fragment itself.
    upiViewModel = ViewModelProviders.of(this, factory)[UpiViewModel::class.java]
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    // The show listener receives the dialog itself so it can act on the sheet once it is
    // displayed.
    dialog.setOnShowListener(BottomSheetShowListener(dialog))
    return dialog
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FragmentUpiWebCollectBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Observing with viewLifecycleOwner stops updates when the view is destroyed, so the binding
    // is not touched without a view.
    upiViewModel.upiInfoLiveData.observe(viewLifecycleOwner, Observer { resource ->

      resource.onLoading {
        // While verifying, only the loading view is shown.
        ViewUtils.setVisibility(
          arrayOf(
            binding.options.validText,
            binding.options.errorText
          ), View.INVISIBLE
        )
        ViewUtils.setVisibility(arrayOf(binding.options.loadingView), View.VISIBLE)
        disableSubmit()
      }

      resource.onSuccess { upiInfo ->
        if (!upiInfo.isValid()) {
          // An invalid id shows only the error text and keeps the verify button visible but
          // disabled until the input changes.
          ViewUtils.setVisibility(arrayOf(binding.options.loadingView, binding.options.validText), View.INVISIBLE)
          ViewUtils.setVisibility(arrayOf(binding.options.errorText), View.VISIBLE)

          disableSubmit()
        } else {
          val name = upiInfo.getName()
          ViewUtils.setVisibility(arrayOf(binding.options.loadingView, binding.options.errorText), View.INVISIBLE)
          // The name from the result goes into the layout's upiId variable, which the valid text
          // then shows.
          binding.options.upiId = name
          ViewUtils.setVisibility(arrayOf(binding.options.validText), View.VISIBLE)
          ViewUtils.setVisibility(arrayOf(binding.options.verifyButton), View.INVISIBLE)
          ViewUtils.setVisibility(arrayOf(binding.options.verifiedIcon), View.VISIBLE)
        }
      }

      resource.onError { _, _ ->
        hideLoadingViews()
        // The button is disabled and then enabled, so after an error the net state is a visible,
        // enabled verify button that allows a retry.
        disableSubmit()
        Toast.makeText(context, R.string.generic_error_message, Toast.LENGTH_LONG).show()
        enableSubmit()
      }
    })

    // listen to user's input and handle validation
    binding.options.upiIdInput.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) {
        // Each edit clears any earlier loading, error or valid message, so an old result never
        // shows against new text.
        hideLoadingViews()
        // For example "a@b" enables submit, while "ab", "@b" and "ab@" disable it; "a@@b" also
        // enables it, since only the presence of '@' and the first and last characters are
        // checked.
        val upiText = binding.options.upiIdInput.text.toString()
        // Submit is enabled only when '@' is present and is neither first nor last
        if (upiText.contains("@")
          && !upiText.startsWith("@")
          && !upiText.endsWith("@")) {
          enableSubmit()
        } else {
          disableSubmit()
        }
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

      }
    })
    // Each click and editor action handler here receives this fragment together with an integer
    // argument.
    binding.options.verifyButton.setOnClickListener(
      VerifyClickListener(
        this, 5
      )
    )
    binding.options.verifiedIcon.setOnClickListener(ClearClickListener(this, 0))
    binding.closeButton.setOnClickListener(DismissClickListener(this, 3))
    binding.options.upiIdInput.setOnEditorActionListener(ImeActionListener(this, 1))
    binding.options.clearButton.setOnClickListener(ResendClickListener(this, 8))
  }

  /**
   * Hides the error text, the loading view and the valid text.
   */
  fun hideLoadingViews() {
    ViewUtils.setVisibility(arrayOf(
      binding.options.errorText,
      binding.options.loadingView,
      binding.options.validText
    ), View.INVISIBLE)
  }

  /**
   * Hides the verified icon and shows the verify button disabled.
   */
  fun disableSubmit() {
    ViewUtils.setVisibility(
      arrayOf(
        binding.options.verifiedIcon
      ), View.INVISIBLE
    )
    ViewUtils.setVisibility(arrayOf(binding.options.verifyButton), View.VISIBLE)
    // The only difference from enableSubmit is this flag; both leave the verified icon hidden and
    // the verify button visible.
    binding.options.verifyButton.isEnabled = false
  }

  /**
   * Hides the verified icon and shows the verify button enabled.
   */
  fun enableSubmit() {
    ViewUtils.setVisibility(
      arrayOf(
        binding.options.verifiedIcon
      ), View.INVISIBLE
    )
    ViewUtils.setVisibility(arrayOf(binding.options.verifyButton), View.VISIBLE)
    binding.options.verifyButton.isEnabled = true
  }

  interface UpiWebCollectListener

  companion object {

    /**
     * Exposed as a static field so Java callers can read TAG without going through the companion
     * accessor.
     */
    @JvmField
    val TAG: String = UpiWebCollectFragment::class.java.canonicalName
  }
}
