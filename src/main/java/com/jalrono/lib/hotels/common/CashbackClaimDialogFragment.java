/*
 * Shows an alert dialog offering to claim cashback on a booking. The amount comes from the
 * CashbackData serialized into the fragment's arguments under KEY_CASHBACK_DATA. The positive
 * button makes sure the user is logged in through IxiAuth, then opens the claim form web activity
 * via launchGenericClaim and finishes the host activity. The neutral button opens
 * CashbackInfoDialogFragment with the terms URL. launchGenericClaim is static so the info dialog
 * can start the same claim flow.
 */
package com.jalrono.lib.hotels.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.CashbackHelper.CashbackData;
import com.jalrono.lib.hotels.common.CashbackHelper.HotelCashbackData;

public class CashbackClaimDialogFragment extends DialogFragment
{

	/**
	 * Arguments key for the CashbackData. Arguments must be set before onCreateDialog, because
	 * getLtcClaimText reads them while the dialog view is built.
	 */
	public static final String KEY_CASHBACK_DATA = "KEY_CASHBACK_DATA";

	/**
	 * Also used as the fragment tag when the info dialog is shown from the neutral button.
	 */
	public static final String TAG = CashbackClaimDialogFragment.class.getSimpleName();

	public static final String TAG2 = CashbackClaimDialogFragment.class.getCanonicalName();

	private TextView tvClaimDesc;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_ltc_claim_dialog, null, false);

		initViews(v);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setView(v);

		dialogBuilder.setPositiveButton(R.string.claim_now, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Captured before login starts so the login callbacks still reach the host
				// activity. Those callbacks can run after the button click has already dismissed
				// this dialog.
				final FragmentActivity activity = getActivity();
				CashbackData args = (CashbackData) getArguments().getSerializable(KEY_CASHBACK_DATA);

				if (!IxiAuth.getInstance().isLoggedIn()) {
					// On login error or cancel nothing happens, so the user stays on the host
					// activity with the dialog already closed.
					IxiAuth.getInstance().login(activity, getString(R.string.hot_login_to_claim_cashback), new BaseLazyLoginFragment.Callbacks() {

						@Override
						public void onLoginSuccessFull() {
							launchClaimAndFinishActivity(activity, (CashbackData) getArguments().getSerializable(KEY_CASHBACK_DATA));
						}

						@Override
						public void onLoginError() {
						}

						@Override
						public void onLoginCancelled() {
						}
					});
				} else {
					launchClaimAndFinishActivity(activity, args);
				}
			}
		});

		dialogBuilder.setNeutralButton(getString(R.string.know_more), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				CashbackInfoDialogFragment.newInstance(CashbackHelper.getTermsAndConditionsUrl()).show(getActivity().getSupportFragmentManager(), TAG);
			}
		});

		return dialogBuilder.create();
	}

	private void launchClaimAndFinishActivity(Activity activity, CashbackData args) {
		// Starts the claim form while the activity is still alive, then finishes it, so going back
		// from the form does not return to the host.
		launchGenericClaim(activity);
		activity.finish();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void initViews(View v)
	{
		tvClaimDesc = (TextView) v.findViewById(R.id.tv_ltc_claim);
		tvClaimDesc.setText(getLtcClaimText());
	}

	public static void launchGenericClaim(Activity activity)
	{
		Intent intent = new Intent(activity, CashbackClaimFormWebViewActivity.class);
		intent.putExtra("KEY_TITLE", activity.getString(R.string.claim_your_cashback));
		// The claim URL carries the logged-in user's name, email and phone, which is why both
		// dialogs call this only once the user is logged in.
		intent.putExtra("KEY_URL",
				CashbackHelper.buildGenericClaimUrl(activity, IxiAuth.getInstance().getFullName(), IxiAuth.getInstance().getEmail(), IxiAuth.getInstance().getPhone()));
		activity.startActivity(intent);
	}

	private Spanned getLtcClaimText()
	{
		CashbackData args = (CashbackData) getArguments().getSerializable(KEY_CASHBACK_DATA);
		// Only HotelCashbackData carries an amount; any other CashbackData shows 0. For an amount
		// of 250, the text reads "Claim a cashback of", then the coloured currency sign and 250,
		// then "on this booking".
		int amount = (args instanceof HotelCashbackData) ? ((HotelCashbackData) args).getCashbackAmount() : 0;
		return Html.fromHtml("Claim a cashback of <font color='#219FC8'> \u20b9" + amount + "</font> on this booking");
	}

}
