/*
 * Hosts the payment options screen. It builds a PaymentOptionsFragment from the launch intent's
 * extras, registers itself as that fragment's listener, and turns the fragment's callbacks into UI
 * changes and a result. Session data starts a countdown view, loading changes toggle a progress
 * dialog and analytics events go to the tracker. A payment status is returned to the caller with
 * RESULT_OK, after which the activity finishes. Back presses consult the fragment's state first
 * and may ask for confirmation before leaving.
 */
package com.jalrono.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.payment.common.PaymentConfiguration;
import com.jalrono.payment.models.PaymentSession;
import com.jalrono.payment.models.PaymentStatus;
import com.jalrono.payment.utils.PaymentInfoParams;
import com.jalrono.payment.view.PaymentOptionsFragment;
import com.jalrono.payment.view.PaymentSessionTimerView;

import com.crashlytics.android.Crashlytics;

import databinding.ActivityPaymentOptionBinding;

import java.io.Serializable;

import paymentoptions.CancelTransactionListener;
import paymentoptions.KeepTransactionListener;
import paymentoptions.SessionExpiryCallback;

import com.jalrono.lib.components.helper.ProgressDialogHelper;

public class PaymentOptionsActivity extends BaseAppCompatActivity implements
  PaymentOptionsFragment.Listener {
  public static final int DEFAULT_CODE = 0;

  /**
   * Start PaymentOptionsActivity for result. On result, the payment status is found under the
   * "KEY_PAYMENT_STATUS" key.
   *
   * @param activity    the calling activity.
   * @param txnId the transaction id associated with payment.
   */
  public static void start(Context activity, String txnId) {
    // The context must be an Activity, because it is cast to one to start this screen for result
    // under request code 500; any other Context type throws ClassCastException.
    Intent intent = new Intent(activity, PaymentOptionsActivity.class);
    intent.putExtra("KEY_TXNID", txnId);
    // Configuration is sent as null and no payment info params extra is added, so onCreate passes
    // null for both to the fragment; the action URL extra is not read in onCreate.
    intent.putExtra("KEY_ACTION_URL", (String) null);
    intent.putExtra("KEY_PAYMENT_CONFIGURATION", (Serializable) null);
    ((Activity) activity).startActivityForResult(intent, 500);
  }

  public ActivityPaymentOptionBinding binding;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    binding = DataBindingUtil.setContentView(this, R.layout.activity_payment_option);

    String txnId = getIntent().getStringExtra("KEY_TXNID");
    PaymentConfiguration paymentConfiguration = (PaymentConfiguration) getIntent().getSerializableExtra("KEY_PAYMENT_CONFIGURATION");
    PaymentInfoParams paymentInfoParams = (PaymentInfoParams) getIntent().getSerializableExtra("KEY_PAYMENT_INFO_PARAMS");
    PaymentOptionsFragment paymentOptionsFragment = PaymentOptionsFragment.FACTORY.newInstance(txnId, paymentConfiguration, paymentInfoParams, true);
    getSupportFragmentManager().beginTransaction().replace(
      binding.fragmentContainer.getId(), paymentOptionsFragment, PaymentOptionsFragment.FRAGMENT_TAG
    ).commitAllowingStateLoss();
    // Assigned right after commitAllowingStateLoss, which runs the transaction later on the main
    // thread, so the listener is set before the fragment's lifecycle begins.
    paymentOptionsFragment.listener = this;
  }

  @Override
  public final void onBackPressed() {
    // Looked up by the same tag used in onCreate; the cast and the calls below assume that
    // fragment is attached.
    PaymentOptionsFragment paymentOptionsFragment = (PaymentOptionsFragment) getSupportFragmentManager().findFragmentByTag(PaymentOptionsFragment.FRAGMENT_TAG);
    // While the payment processor is ready, back presses are consumed and nothing happens.
    if (paymentOptionsFragment.isPaymentProcessorReady()) {
      return;
    } else if (paymentOptionsFragment.hasPaymentOptions()) {
      String orderId = paymentOptionsFragment.getOrderId();
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Are you sure to cancel this transaction?");
      builder.setNegativeButton("Cancel", new KeepTransactionListener(orderId));
      builder.setPositiveButton("Yes", new CancelTransactionListener(this, orderId));
      builder.create().show();
    } else {
      super.onBackPressed();
    }

  }

  @Override
  public final void onPaymentStatus(PaymentStatus paymentStatus, String orderId) {
    Intent intent = new Intent();
    // Only the status is returned, under KEY_PAYMENT_STATUS; orderId is not added to the result.
    intent.putExtra("KEY_PAYMENT_STATUS", paymentStatus);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  public final void onPageError(Throwable throwable) {
  }

  @Override
  public final void onSessionReceived(String orderId, PaymentSession paymentSession) {
    // Each session received adds another timer view to timerContainer; the expiry callback is
    // attached before startTimer so an expiry is reported with this order id.
    PaymentSessionTimerView paymentSessionTimerView = new PaymentSessionTimerView(this, paymentSession);
    binding.timerContainer.addView(paymentSessionTimerView);
    paymentSessionTimerView.setCallback(new SessionExpiryCallback(this, orderId));
    paymentSessionTimerView.startTimer();
  }

  @Override
  public final void onLoadingChanged(boolean isLoading) {
    if (isLoading) {
      ProgressDialogHelper.show(this);
    } else {
      ProgressDialogHelper.hide(this);
    }
  }

  @Override
  public final void onAnalyticsEvent(String label, String action) {
    try {
      // Any exception from the tracker is logged to Crashlytics and swallowed, so an analytics
      // failure does not interrupt the payment flow.
      JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Native Payment", label, action);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
  }
}
