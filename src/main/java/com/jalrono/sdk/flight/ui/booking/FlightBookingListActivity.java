/*
 * Hosts the booking list fragment in a generic content layout, with up navigation enabled in the
 * action bar. The fragment is created on first launch and reused after recreation.
 */
package com.jalrono.sdk.flight.ui.booking;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;

import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;
import com.jalrono.sdk.flight.ui.booking.fragment.BookingListFragment;

public class FlightBookingListActivity extends BaseAppCompatActivity implements BookingListFragment.Listener {

	private static final String TAG = FlightBookingListActivity.class.getSimpleName();
	private BookingListFragment listFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ifl_activity_generic);

		ActionBar actionBar = getSupportActionBar();
		// Assumes the theme supplies an action bar, since getSupportActionBar is dereferenced
		// without a null check.
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		listFragment = null;
		// The existing fragment is looked up only when restoring state; a fresh launch always adds
		// a new one.
		if (savedInstanceState != null) {
			listFragment = (BookingListFragment) getSupportFragmentManager().findFragmentByTag(BookingListFragment.TAG);
		}
		if (listFragment == null) {
			listFragment = BookingListFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.fl_content, listFragment, BookingListFragment.TAG).commitAllowingStateLoss();
		}
	}
}
