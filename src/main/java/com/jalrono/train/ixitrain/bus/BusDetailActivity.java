/*
 * Shows one bus's details and turns a fare choice into the seat selection screen, but only for a
 * user who is logged in with a complete profile. onCreate reads the search request, chosen bus,
 * search token and provider map from the launching intent and keeps them in fields. It builds the
 * detail fragment from three of them, and that fragment later calls onBookingRequested. The search
 * token is not used on this screen and is only passed on to seat selection. A logged-out user goes
 * through login first, and a user with an incomplete profile is sent to the profile screen
 * instead.
 */
package com.jalrono.train.ixitrain.bus;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.bus.common.BusTrackingHelper;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.Provider;
import com.jalrono.lib.bus.detail.fragment.BusDetailFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.login.UpdateProfileActivity;

import java.util.HashMap;
import java.util.Map;

public class BusDetailActivity extends BaseAppCompatActivity implements BusDetailFragment.BookingCallback {

    private BusResult busResult;

    private Map<Integer, Provider> providerMap;

    private BusSearchRequest searchRequest;

    private String searchToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmp_activity_generic);

        searchRequest = (BusSearchRequest) getIntent().getSerializableExtra("KEY_SEARCH_REQUEST");
        busResult = (BusResult) getIntent().getSerializableExtra("KEY_BUS_RESULT");
        searchToken = getIntent().getStringExtra("KEY_SEARCH_TOKEN");
        // BusResultActivity writes this extra as a HashMap, so this cast matches that side; any
        // other Map type would throw ClassCastException here.
        providerMap = (HashMap<Integer, Provider>) getIntent().getSerializableExtra("KEY_PROVIDER_MAP");

        getSupportActionBar().setTitle("Bus Details");

        // The fragment is looked up by tag first so that, after recreation, the one restored by
        // the fragment manager is reused instead of a second copy being added to the same
        // container.
        BusDetailFragment fragment =
            (BusDetailFragment) getSupportFragmentManager().findFragmentByTag(BusDetailFragment.TAG);
        if (fragment == null) {
            fragment = BusDetailFragment.newInstance(searchRequest, busResult, providerMap);
            // commitAllowingStateLoss lets the add go through even after state was saved, at the
            // cost that this transaction may be missing from that saved state.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment,
                BusDetailFragment.TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBookingRequested(final BusResult busResult, final BusFare busFare) {
        // The cases are checked in order: a complete profile goes straight to seat selection, a
        // logged-out user goes through login, and the remaining case opens the profile form. The
        // busResult parameter, not the field, is what gets forwarded.
        if (IxiAuth.getInstance().isProfileComplete()) {
            Intent intent = new Intent(getApplicationContext(), SeatSelectionActivity.class);
            intent.putExtra("KEY_SEARCH_REQUEST", searchRequest);
            intent.putExtra("KEY_BUS_RESULT", busResult);
            intent.putExtra("KEY_SEARCH_TOKEN", searchToken);
            intent.putExtra("KEY_BUS_FARE", busFare);
            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
            startActivity(intent);
            // The fare is tracked only on the path that actually opens seat selection.
            BusTrackingHelper.trackFareSelected(this, searchRequest, busResult, busFare);
        } else if (!IxiAuth.getInstance().isUserLoggedIn()) {
            IxiAuth.getInstance().login(this, getString(R.string.login), new BaseLazyLoginFragment.Callbacks() {
                @Override
                public void onLoginSuccessFull() {
                    // Login can finish with a profile that is still incomplete, so completeness is
                    // checked again before seat selection is opened.
                    if (IxiAuth.getInstance().isProfileComplete()) {
                        Intent intent = new Intent(getApplicationContext(), SeatSelectionActivity.class);
                        intent.putExtra("KEY_SEARCH_REQUEST", searchRequest);
                        intent.putExtra("KEY_BUS_RESULT", busResult);
                        intent.putExtra("KEY_SEARCH_TOKEN", searchToken);
                        intent.putExtra("KEY_BUS_FARE", busFare);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
                        startActivity(intent);
                        BusTrackingHelper.trackFareSelected(BusDetailActivity.this, searchRequest, busResult, busFare);
                    } else {
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
                        Intent intent = new Intent(BusDetailActivity.this, UpdateProfileActivity.class);
                        startActivity(intent);
                    }
                }

                // A failed or cancelled login leaves the user on this screen with nothing started.
                @Override
                public void onLoginError() {

                }

                @Override
                public void onLoginCancelled() {

                }
            });
        } else if (!IxiAuth.getInstance().isProfileComplete()) {
            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
            Intent intent = new Intent(this, UpdateProfileActivity.class);
            startActivity(intent);
        }
    }
}
