package com.jalrono.train.ixitrain.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalrono.lib.auth.signup.CountryPickerDialog;
import com.jalrono.lib.auth.signup.model.IsdDetail;

/**
 * Opens the country picker and hands the chosen country's code back to LoginFragment as the
 * result of its ISD request.
 */
public class IsdSelectorClickListener implements View.OnClickListener {

    private static final int REQUEST_CODE_EDIT_ISD_DETAIL = 103;

    private final LoginFragment fragment;

    public IsdSelectorClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CountryPickerDialog dialog = CountryPickerDialog.newInstance();
        dialog.setListener(country -> fragment.onActivityResult(REQUEST_CODE_EDIT_ISD_DETAIL, Activity.RESULT_OK,
                new Intent().putExtra("KEY_ISD_DETAIL", new IsdDetail(country.getCountryCode(),
                        "+" + country.getIsdCode(), 0))));
        dialog.show(fragment.getChildFragmentManager(), CountryPickerDialog.TAG);
    }
}
