package com.minkasu.android.twofa.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.minkasu.android.twofa.R;
import com.minkasu.android.twofa.enums.Minkasu2faOperationType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import minkasu2fa.MinkasuConfig;
import minkasu2fa.core.data.MKCryptoException;
import minkasu2fa.OptionItem;
import minkasu2fa.OtpScreenFragment;
import minkasu2fa.SdkController;
import minkasu2fa.SessionCache;
import minkasu2fa.SessionStore;
import minkasu2fa.CheckoutRequest;
import minkasu2fa.AuthScreenFragment;
import minkasu2fa.SuccessScreenFragment;
import minkasu2fa.PaymentScreenFragment;
import minkasu2fa.ErrorCode;
import minkasu2fa.PinSetupFragment;
import minkasu2fa.ErrorScreenFragment;
import minkasu2fa.PaymentMode;
import minkasu2fa.OperationFlow;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ParamFormatter;
import unnamed.StringUtil;

import sdkcore.AlertDialogHelper;
import sdkcore.MinkasuCallback;
import sdkcore.PhoneHasher;
import sdkcore.EventSink;
import sdkcore.MinkasuUtils;
import sdkcore.Analytics;
import sdkcore.EventDispatcher;
import sdkcore.ActivityTracker;
import sdkcore.ErrorResponse;
import sdkcore.SdkState;
import sdkcore.TimeoutRunnable;
import sdkcore.ErrorRetryCallback;
import sdkcore.CheckoutResultCallback;
import sdkcore.RedirectHandler;
import sdkcore.KeyStoreHelper;

/**
 * Entry point activity of the SDK.
 * It delegates the state handling of the SDK to the SdkState.
 */
public class MinkasuSDKActivity extends AppCompatActivity implements MinkasuCallback
{
	//the data, processing and view models are delegated to the sdk state
	public SdkState sdkState;

	/**
	 * Handles the commands sent by the SDK components.
	 *
	 * @param command The command to be served.
	 * @param data    The data passed along with the command.
	 *
	 * @return The result of the command, or null.
	 */
	@Override
	public final Object handleCommand(int command, Object data)
	{
		if (sdkState != null)
		{
			if (command == 1250 && data != null)
			{
				if (data instanceof OptionItem)
				{
					sdkState.controller.selectOption((OptionItem) data);
				}
			}
			else if (command == 1251)
			{
				sdkState.eventDispatcher = (EventDispatcher) data;
			}
			else if (command == 1254)
			{
				sdkState.eventSink = (EventSink) data;
			}
			else if (command == 1252)
			{
				return sdkState.controller;
			}
			else if (command == 1255)
			{
				// received the request to start the checkout
				if (data instanceof CheckoutRequest)
				{
					sdkState.trackEvent("BANK_APP_CHECKOUT", sdkState.config.orderReference, "");
					// init the checkout params
					CheckoutRequest cReq = (CheckoutRequest) data;
					String reference = sdkState.config.orderReference;

					String paymentInfo = "";
					try
					{
						paymentInfo = MinkasuUtils.encrypt(reference, cReq.cryptoKey);
					}
					catch (MKCryptoException e)
					{
						sdkState.trackEvent("BANK_APP_CHECKOUT_FAILED", sdkState.config.orderReference, "");
						sdkState.exitCheckout();
						return null;
					}

					// prefix the reference to the checkout params
					String data1 = ParamFormatter.join(StringUtil.concat(reference, "|"), cReq.requestData, "|", paymentInfo);

					// start the activity with the data
					Activity activity = sdkState.activityRef.get();
					if (activity != null)
					{
						Intent intent = new Intent("com.csam.icici.bank.imobile.Minkasu");
						// only the bank's app, whose package names the action, gets the payment data
						intent.setPackage("com.csam.icici.bank.imobile");
						intent.putExtra("intent_payment_info", data1);
						activity.startActivityForResult(intent, 19436);
					}
					//save the checkout request
					sdkState.checkoutRequest = cReq;
				}
			}
			else if (command == 1256)
			{
				if (data != null)
				{
					String error = data.toString();
					sdkState.trackEvent(error, sdkState.config.orderReference, "");
					sdkState.exitCheckout();
				}
			}
			else if (command == 1257)
			{
				return sdkState.globalSessionId;
			}
			else if (command == 1258)
			{
				if (data != null)
				{
					String[] dataArray = (String[]) data;
					if (dataArray.length == 2)
					{
						sdkState.trackScreenEvent(dataArray[0], dataArray[1]);
					}
				}
			}
			else if (command == 1259)
			{
				if (data != null)
				{
					String[] dataArray = (String[]) data;
					if (dataArray.length == 2)
					{
						sdkState.trackOperationEvent(dataArray[0], dataArray[1]);
					}
				}
			}
			else if (command == 1260)
			{
				if (data != null)
				{
					// set the session id
					sdkState.sessionId = data.toString();
					// add it to the activity intent
					sdkState.activityRef.get().getIntent().putExtra("session_id", sdkState.sessionId);
				}
			}
			else if (command == 1262)
			{
				sdkState.finishPayment();
			}
		}
		return null;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 19436)
		{
			sdkState.awaitingCheckoutResult = true;
			if (data != null)
			{
				sdkState.checkoutResult = data;
			}
			else
			{
				sdkState.checkoutRequest = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onBackPressed()
	{
		if (sdkState != null)
		{
			FragmentActivity activity = sdkState.activityRef.get();
			if (activity instanceof MinkasuSDKActivity)
			{
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				int backStackCount = fragmentManager.getBackStackEntryCount();
				if (backStackCount > 0)
				{
					FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackCount - 1);
					Fragment fragment = fragmentManager.findFragmentByTag(backStackEntry.getName());
					if (fragment instanceof OtpScreenFragment)
					{
						sdkState.trackScreenEvent("OTP_SCREEN", "SCREEN_BACK_PRESS_EVENT");
					}
					else if (fragment instanceof PinSetupFragment)
					{
						sdkState.trackScreenEvent("PIN_SETUP_SCREEN", "SCREEN_BACK_PRESS_EVENT");
					}
					else if (fragment instanceof AuthScreenFragment)
					{
						sdkState.trackScreenEvent("AUTH_SCREEN", "SCREEN_BACK_PRESS_EVENT");
					}
					else if (fragment instanceof PaymentScreenFragment)
					{
						sdkState.trackEvent("SCREEN_BACK_PRESS_EVENT", sdkState.config.orderReference, "");
						sdkState.exitCheckout();
					}
					else if (fragment instanceof SuccessScreenFragment)
					{
						activity.finish();
					}
					else if (fragment instanceof ErrorScreenFragment)
					{
						activity.finish();
					}
				}
				else
				{
					activity.finish();
				}
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minkasu_sdk);
		sdkState = new SdkState();
		sdkState.activityRef = new WeakReference<>(this);
		sdkState.handler = new Handler();

		Intent intent = getIntent();
		if (savedInstanceState instanceof Bundle)
		{
			sdkState.config = (MinkasuConfig) savedInstanceState.getSerializable("CONFIG");
			sdkState.checkoutRequest = (CheckoutRequest) savedInstanceState.getSerializable("check_out_obj");
			sdkState.globalSessionId = savedInstanceState.getString("global_session_id", null);
			sdkState.sessionId = savedInstanceState.getString("session_id", null);
		}
		else
		{
			if (intent != null)
			{
				sdkState.config = (MinkasuConfig) intent.getSerializableExtra("CONFIG");
				sdkState.globalSessionId = intent.getStringExtra("global_session_id");
				sdkState.sessionId = intent.getStringExtra("session_id");
			}
		}

		try
		{
			sdkState.preferences = KeyStoreHelper.getPreferences(this);
		}
		catch (GeneralSecurityException | IOException e)
		{
			e.toString();
		}

		//if the secure preferences could not be loaded, finish the payment
		if (sdkState.preferences == null)
		{
			sdkState.finishPayment();
		}
		else
		{
			String trackerTag = ActivityTracker.TAG;
			sdkState.activityTracker = ActivityTracker.Holder.instance;
			// initialize the session cache to store any state of session
			FragmentManager fragmentManager = getSupportFragmentManager();
			SessionCache.RetainFragment retainFragment = (SessionCache.RetainFragment) fragmentManager.findFragmentByTag("MK_2FA_Retain_Fragment");
			// create the fragment and data the first time
			if (retainFragment == null)
			{
				// add the fragment
				retainFragment = new SessionCache.RetainFragment();
				fragmentManager.beginTransaction().add(retainFragment, "MK_2FA_Retain_Fragment").commitAllowingStateLoss();
			}
			SessionCache sessionCache = (SessionCache) retainFragment.retainedObject;
			if (sessionCache == null)
			{
				sessionCache = new SessionCache();
				retainFragment.retainedObject = sessionCache;
			}
			sdkState.sessionCache = sessionCache;
			sdkState.controller = new SdkController(this, sdkState.preferences, sdkState.sessionCache);
			//pass the stored options to the controller
			ArrayList<String> savedOptions = SessionStore.savedOptions;
			SdkController controller = sdkState.controller;
			if (controller.handler != null && savedOptions != null && savedOptions.size() > 0)
			{
				ArrayList<OptionItem> optionItems = new ArrayList<>();
				for (String option : savedOptions)
				{
					optionItems.add(new OptionItem(option, option, 0));
				}
				Handler handler = controller.handler;
				handler.sendMessage(handler.obtainMessage(1, optionItems));
			}

			if (sdkState.config == null)
			{
				// Validate and switch to appropriate fragment for the operation
				String operation = null;
				String merchantCustomerId = null;
				if (intent != null)
				{
					operation = intent.getStringExtra("action");
					merchantCustomerId = intent.getStringExtra("merchant_customer_id");
				}
				if (MinkasuUtils.isEmpty(operation))
				{
					finish();
				}
				else
				{
					String custid = sdkState.preferences.getString("minkasu2fa_merchant_customer_id", "");
					if (custid.equalsIgnoreCase(merchantCustomerId))
					{
						OperationFlow flow = operation.equalsIgnoreCase(Minkasu2faOperationType.CHANGE_PAYPIN.toString()) ? OperationFlow.CHANGE_PIN : operation.equalsIgnoreCase(Minkasu2faOperationType.ENABLE_BIOMETRICS.toString()) || operation.equalsIgnoreCase(Minkasu2faOperationType.DISABLE_BIOMETRICS.toString()) ? OperationFlow.ENABLE_DISABLE_BIOMETRICS : OperationFlow.AUTH_PAY;
						sdkState.startFlow(this, flow, sdkState.sessionId);
					}
					else
					{
						MinkasuUtils.clearStoredData(sdkState.preferences);
						finish();
					}
				}
			}
			else
			{
				if (PaymentMode.NET_BANKING == sdkState.config.paymentMode)
				{
					sdkState.netBankingFlow = true;
					if ("login".equalsIgnoreCase(sdkState.config.loginType))
					{
						sdkState.netBankingLogin = true;
					}
				}

				//schedule the timeout runnable after the timeout value
				int timeoutVal = sdkState.config.timeout;
				if (sdkState.config.operationFlow == OperationFlow.AUTH_PAY && timeoutVal > 0)
				{
					sdkState.timeoutRunnable = new TimeoutRunnable(sdkState);
					sdkState.handler.postDelayed(sdkState.timeoutRunnable, timeoutVal);
				}

				//check if the current merchantID is disabled.
				String disabledMIDs = sdkState.config.disabledMerchantIds;
				String currentMID = sdkState.config.merchantId;
				if (disabledMIDs != null && disabledMIDs.trim().length() > 0)
				{
					String[] merchantIdArray = disabledMIDs.split(",");
					List<String> merchtList = Arrays.asList(merchantIdArray);
					if (merchtList.contains(currentMID)) //if current MID falls in the list of disabled merchants then return to the calling activity
					{
						//if merchant==10000, don't disable, only turn the flag off
						if (sdkState.config.merchantId.equalsIgnoreCase("10000"))
						{
							sdkState.config.sdkEnabled = false;
						}
						else
						{
							ErrorResponse errResponse = MinkasuUtils.createError(sdkState.netBankingFlow, sdkState.netBankingLogin, ErrorCode.MERCHANT_DISABLED, getString(R.string.minkasu2fa_merchant_disabled));
							MinkasuUtils.sendErrorResult(this, sdkState.config.callback, errResponse, sdkState.config.callbackExtras, sdkState.config.callbackFlag);
							return;
						}
					}
				}

				//check if currency exponent is non-negative
				if (sdkState.config.currencyExponent < 0)
				{
					ErrorResponse errResponse = MinkasuUtils.buildError(sdkState.netBankingFlow, sdkState.netBankingLogin, ErrorCode.INVALID_CURRENCY_EXPONENT, getString(R.string.minkasu2fa_invalid_currency_exponent));
					MinkasuUtils.sendErrorResult(this, sdkState.config.callback, errResponse, sdkState.config.callbackExtras, sdkState.config.callbackFlag);
					return;
				}

				//check if amount is positive
				if (sdkState.config.amount <= 0)
				{
					ErrorResponse errResponse = MinkasuUtils.buildError(sdkState.netBankingFlow, sdkState.netBankingLogin, ErrorCode.ZERO_INT_VALUE, getString(R.string.minkasu2fa_zero_int_value));
					MinkasuUtils.sendErrorResult(this, sdkState.config.callback, errResponse, sdkState.config.callbackExtras, sdkState.config.callbackFlag);
					return;
				}

				//Check if amount is less than integer MAX VALUE.
				if (sdkState.config.amount >= Integer.MAX_VALUE)
				{
					ErrorResponse errResponse = MinkasuUtils.buildError(sdkState.netBankingFlow, sdkState.netBankingLogin, ErrorCode.GREATER_INT_VALUE, getString(R.string.minkasu2fa_greater_int_value));
					MinkasuUtils.sendErrorResult(this, sdkState.config.callback, errResponse, sdkState.config.callbackExtras, sdkState.config.callbackFlag);
					return;
				}

				//check merchant id if it is same as previous. If not, clear the stored data and return an error
				if (sdkState.preferences.contains("minkasu2fa_merchant_id") && !sdkState.config.merchantId.trim().equalsIgnoreCase(sdkState.preferences.getString("minkasu2fa_merchant_id", "")))
				{
					MinkasuUtils.clearStoredData(sdkState.preferences);
					ErrorResponse errResponse = MinkasuUtils.buildError(sdkState.netBankingFlow, sdkState.netBankingLogin, ErrorCode.MERCHANT_ID_MISMATCH, getString(R.string.minkasu2fa_merchant_id_mismatch));
					MinkasuUtils.sendErrorResult(this, sdkState.config.callback, errResponse, sdkState.config.callbackExtras, sdkState.config.callbackFlag);
					return;
				}

				//now if it's sdk mode mismatch, just delete saved data
				if (sdkState.preferences.contains("minkasu2fa_sdkmode") && !sdkState.config.sdkMode.trim().equalsIgnoreCase(sdkState.preferences.getString("minkasu2fa_sdkmode", "")))
				{
					MinkasuUtils.clearStoredData(sdkState.preferences);
				}
				sdkState.preferences.putString("minkasu2fa_sdkmode", sdkState.config.sdkMode);

				//if the merchant customer id differs from the stored one, delete saved data
				String merchCustomerId = sdkState.config.merchantCustomerId;
				if (sdkState.preferences.contains("minkasu2fa_merchant_customer_id") && !merchCustomerId.equalsIgnoreCase(sdkState.preferences.getString("minkasu2fa_merchant_customer_id", "")))
				{
					MinkasuUtils.clearStoredData(sdkState.preferences);
				}

				String phoneHash = null;
				String newPhoneHash;
				try
				{
					if (sdkState.config.phoneHash != null && sdkState.config.phoneHash.length() > 0)
					{
						phoneHash = PhoneHasher.hash(sdkState.config.phoneNumber, sdkState.config.phoneSecret, sdkState.config.phoneHashSeed);
					}
					newPhoneHash = MinkasuUtils.hashPhoneNumber(sdkState.config.phoneNumber, sdkState.preferences.getString("minkasu2fa_phone_salt", ""));
				}
				catch (Exception e)
				{
					String dialogMessage = getString(R.string.minkasu2fa_try_again);
					AlertDialogHelper.showAlert(this, getString(R.string.minkasu2fa_alert_title), dialogMessage, new ErrorRetryCallback(sdkState), true, null);
					return;
				}

				sdkState.preferences.getString("minkasu2fa_phone_num_hash", "");
				sdkState.preferences.getString("minkasu2fa_phone_salt", "");

				String phoneSecret = sdkState.config.phoneSecret;
				String recievedHash = sdkState.config.phoneHash;

				// phone hash is sent, compare it
				if (phoneHash != null)
				{
					boolean isHashDifferent = !recievedHash.trim().equalsIgnoreCase(phoneHash.trim());
					PaymentMode pMode = sdkState.config.paymentMode;
					String operationTag = PaymentMode.CREDIT == pMode ? "CC_PHONE_COMPARISON_OPERATION" : (PaymentMode.DEBIT == pMode ? "DC_PHONE_COMPARISON_OPERATION" : "NB_PHONE_COMPARISON_OPERATION");
					Analytics.AnalyticsTracker.instance.logEvent(sdkState.activityRef.get(), sdkState.preferences, sdkState.config, sdkState.globalSessionId, sdkState.sessionId, operationTag, !isHashDifferent ? "PHONE_COMPARISON_SUCCESS" : "PHONE_COMPARISON_FAILED");
					if (isHashDifferent)
					{
						ErrorResponse errResponse = MinkasuUtils.buildError(sdkState.netBankingFlow, sdkState.netBankingLogin, ErrorCode.PHONE_HASH_MISMATCH, getString(R.string.minkasu2fa_phone_hash_mismatch));
						MinkasuUtils.sendErrorResult(this, sdkState.config.callback, errResponse, sdkState.config.callbackExtras, sdkState.config.callbackFlag);
						return;
					}
				}

				//now check if stored phone no. hash matches with the current phone no. hash if yes proceed.

				String oldPhoneHash = sdkState.preferences.getString("minkasu2fa_phone_num_hash", "");
				if (sdkState.preferences.contains("minkasu2fa_phone_num_hash") && newPhoneHash != null && !newPhoneHash.trim().equalsIgnoreCase(oldPhoneHash.trim()))
				{
					// mark the phone change in the preferences
					sdkState.preferences.putBoolean("minkasu2fa_changePhone", true);
					sdkState.preferences.removeKeys("minkasu2fa_phone_num_hash", "minkasu2fa_phone_salt");

					ErrorResponse errorResponse = MinkasuUtils.buildError(sdkState.netBankingFlow, sdkState.netBankingLogin, ErrorCode.PHONE_CHANGE, getString(R.string.minkasu2fa_phone_change));
					MinkasuUtils.reportError(this, sdkState.preferences, sdkState.config, errorResponse, true);
				}
				else
				{
					sdkState.startFlow(this, sdkState.config.operationFlow, sdkState.sessionId);
				}
			}
		}
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		if (sdkState != null)
		{
			sdkState.activityRef.clear();
			sdkState.activityRef = null;
			if (sdkState.handler != null && sdkState.timeoutRunnable != null)
			{
				sdkState.handler.removeCallbacks(sdkState.timeoutRunnable);
			}
			if (sdkState.sessionCache != null)
			{
				if (sdkState.sessionCache.cache != null)
				{
					sdkState.sessionCache.cache.evictAll();
				}
				sdkState.sessionCache = null;
			}
			if (sdkState.controller != null)
			{
				sdkState.controller.destroy();
			}
			sdkState.activityTracker = null;
			// at the end make the state object null
			sdkState = null;
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		if (sdkState != null)
		{
			//send a delayed message to the controller; it is removed again in onResume
			Handler handler = sdkState.controller.handler;
			if (handler != null)
			{
				handler.sendMessageDelayed(handler.obtainMessage(3), 60000L);
			}

			ActivityTracker activityTracker = sdkState.activityTracker;
			if (activityTracker != null)
			{
				ActivityTracker.ActivityCallback causeChecker = sdkState.activityCallback;
				if (causeChecker != null)
				{
					synchronized (activityTracker.lock)
					{
						if (activityTracker.callbacks != null)
						{
							activityTracker.callbacks.remove(causeChecker);
						}
					}
				}
			}
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		if (sdkState != null)
		{
			WeakReference<? extends FragmentActivity> activityRef = sdkState.activityRef;
			if (activityRef == null || activityRef.get() == null)
			{
				sdkState.activityRef = new WeakReference<>(this);
			}
			if (sdkState.activityRef != null)
			{
				SdkController controller = sdkState.controller;
				controller.activity = sdkState.activityRef.get();
				controller.resume();
				Handler handler = controller.handler;
				if (handler != null)
				{
					handler.removeMessages(3);
				}
			}

			EventDispatcher dispatcher = sdkState.eventDispatcher;
			if (dispatcher != null)
			{
				dispatcher.dispatchEvent(1253, null);
			}

			EventSink eventSink = sdkState.eventSink;
			if (eventSink != null)
			{
				eventSink.onEvent(1253, null);
			}

			ActivityTracker activityTracker = sdkState.activityTracker;
			if (activityTracker != null)
			{
				ActivityTracker.ActivityCallback causeChecker = sdkState.activityCallback;
				if (causeChecker != null)
				{
					synchronized (activityTracker.lock)
					{
						if (activityTracker.callbacks == null)
						{
							activityTracker.callbacks = new HashSet<>();
						}
						activityTracker.callbacks.add(causeChecker);
					}
				}
			}

			if (sdkState.awaitingCheckoutResult)
			{
				// returned from the bank app
				sdkState.awaitingCheckoutResult = false;

				if (sdkState.checkoutResult != null)
				{
					Activity activity = sdkState.activityRef.get();
					Intent data = sdkState.checkoutResult;
					if (data != null && activity != null)
					{
						String result = data.getStringExtra("data");
						if (MinkasuUtils.isNotEmpty(result) && sdkState.checkoutRequest != null)
						{
							try
							{
								JSONObject responseJson = new JSONObject(result);

								// Reading the fields
								int statusCode = -1;
								try
								{
									statusCode = responseJson.getInt("code");
								}
								catch (NumberFormatException | JSONException e)
								{
									e.toString();
								}

								String message = MinkasuUtils.optString(responseJson, "message", null);
								String redirectionUrl = MinkasuUtils.optString(responseJson, "redirectUrl", null);
								String requestPaymentResult = MinkasuUtils.optString(responseJson, "Other", null);

								boolean isSuccess = statusCode == 200 || statusCode == 0;

								String paymentStatus = isSuccess ? "BANK_APP_CHECKOUT_SUCCESS" : "BANK_APP_CHECKOUT_FAILED";

								// decrypt the result if present
								if (MinkasuUtils.isNotEmpty(requestPaymentResult))
								{
									try
									{
										String paymentInfo = MinkasuUtils.decrypt(requestPaymentResult, sdkState.checkoutRequest.cryptoKey);
										requestPaymentResult = paymentInfo;
									}
									catch (MKCryptoException e)
									{
										e.toString();
									}
								}
								else
								{
									requestPaymentResult = "";
								}

								// Analytics - bank checkout result
								JSONObject props = new JSONObject();
								props.put("code", statusCode);
								props.put("message", message);
								props.put("redirectUrl", redirectionUrl);
								props.put("Other", requestPaymentResult);
								sdkState.trackEvent(paymentStatus, sdkState.config.orderReference, props.toString());

								if (isSuccess)
								{
									if (!MinkasuUtils.isEmpty(redirectionUrl))
									{
										RedirectHandler redirectHandler = RedirectHandler.instance;
										redirectHandler.openUrl(redirectionUrl);
									}
									activity.finish();
								}
								else
								{
									// check the status code and proceed further
									if (statusCode == 508)
									{
										activity.finish();
									}
									else
									{
										// show the appropriate message
										AlertDialogHelper.showAlert(activity, activity.getString(R.string.minkasu2fa_alert_title), activity.getString(R.string.minkasu2fa_ultra_checkout_error, activity.getString(R.string.minkasu2fa_icici_imobile)), new CheckoutResultCallback(sdkState), true, null);
									}
								}
							}
							catch (JSONException e)
							{
								AlertDialogHelper.showAlert(activity, activity.getString(R.string.minkasu2fa_alert_title), activity.getString(R.string.minkasu2fa_ultra_checkout_error, activity.getString(R.string.minkasu2fa_icici_imobile)), new CheckoutResultCallback(sdkState), true, null);
							}
						}
						// clear the checkout state
						sdkState.checkoutResult = null;
						sdkState.checkoutRequest = null;
					}
				}
				else
				{
					// no result data: report the failure and finish
					sdkState.trackEvent("BANK_APP_CHECKOUT_FAILED", sdkState.config.orderReference, "");
					finish();
				}
			}
		}
	}

	/**
	 * Saves the checkout state so that it can be restored in {@link #onCreate}.
	 *
	 * @param outState Bundle to store the current state.
	 */
	@Override
	public final void onSaveInstanceState(@NonNull Bundle outState)
	{
		if (sdkState != null && outState != null)
		{
			if (sdkState.checkoutRequest != null)
			{
				outState.putSerializable("check_out_obj", sdkState.checkoutRequest);
			}
			outState.putString("global_session_id", sdkState.globalSessionId);
			outState.putString("session_id", sdkState.sessionId);
			outState.putSerializable("CONFIG", sdkState.config);
		}
		super.onSaveInstanceState(outState);
	}


}
