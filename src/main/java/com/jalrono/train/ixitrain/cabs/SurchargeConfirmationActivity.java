/*
 * Shows the surcharge confirmation fragment for a confirm URL and provider id from the intent.
 * Once the surge is confirmed, it returns the confirmation id to its caller with RESULT_OK and
 * closes.
 */
package com.jalrono.train.ixitrain.cabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalrono.cabslib.booking.fragment.SurchargeConfirmationFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;

public class SurchargeConfirmationActivity extends
        BaseAppCompatActivity implements SurchargeConfirmationFragment.Callbacks {

    private String confirmUrl;

    private int providerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        confirmUrl = getIntent().getStringExtra("KEY_SURGE_CONFIRM_URL");
        // A missing provider id becomes 0.
        providerId = getIntent().getIntExtra("KEY_PROVIDER_ID", 0);

        SurchargeConfirmationFragment surchargeConfirmationFragment = (SurchargeConfirmationFragment) getSupportFragmentManager().findFragmentByTag(SurchargeConfirmationFragment.TAG);
        if (surchargeConfirmationFragment == null) {
            surchargeConfirmationFragment = SurchargeConfirmationFragment.newInstance(confirmUrl, providerId);
            getSupportFragmentManager().beginTransaction().add(
                    android.R.id.content,
                    surchargeConfirmationFragment, SurchargeConfirmationFragment.TAG).commitAllowingStateLoss();
        }
        // Callbacks are set whether the fragment was just added or restored, so it reports to this
        // instance.
        surchargeConfirmationFragment.setCallbacks(this);
    }

    @Override
    public void onSurgeConfirmed(String surgeConfirmationId) {
        // The key matches what BookCabActivity reads for request 104. Leaving without confirming
        // keeps the default canceled result, which that activity ignores.
        Intent data = new Intent();
        data.putExtra("KEY_SURGE_CONFIRMATION_ID", surgeConfirmationId);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
