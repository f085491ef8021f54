/*
 * Consent screen for SMS use. The checkbox decides whether the single button means accept or
 * decline, and switches its label between the accept and no-thanks strings. A tap reports onAccept
 * or onDecline to the host when callbacks is set, then logs the matching event either way. Tapping
 * the terms text opens the privacy policy page.
 */
package com.jalrono.mypnrlib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.mypnrlib.R;

public class SmsUsageConsentFragment extends Fragment {

    public static final String TAG = SmsUsageConsentFragment.class.getSimpleName();
    public static final String TAG2 = SmsUsageConsentFragment.class.getCanonicalName();

    public interface Callbacks {
        void onAccept();
        void onDecline();
    }

    private Callbacks callbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_usage_consent, null);
        final Button btnAccept = (Button) view.findViewById(R.id.btn_accept);
        btnAccept.setTypeface(FontUtils.getTypeface());
        final CheckBox cbSmsConsent = (CheckBox) view.findViewById(R.id.cb_sms_consent);
        cbSmsConsent.setTypeface(FontUtils.getTypeface());
        // This only changes the label; until the first change, the label is whatever the layout
        // sets.
        cbSmsConsent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnAccept.setText(R.string.accept);
                } else {
                    btnAccept.setText(R.string.no_thanks);
                }
            }
        });
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox state at the moment of the tap decides the outcome, not the current
                // label.
                if (cbSmsConsent.isChecked()) {
                    if (callbacks != null) {
                        callbacks.onAccept();
                    }
                    JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "sms_usage_consent_accept");
                } else {
                    if (callbacks != null) {
                        callbacks.onDecline();
                    }
                    JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "sms_usage_consent_decline");
                }
            }
        });

        ((TextView)view.findViewById(R.id.tv_consent_summary)).setTypeface(FontUtils.getTypeface());
        TextView tvTermsAndPrivacy = (TextView) view.findViewById(R.id.tv_terms_and_privacy);
        tvTermsAndPrivacy.setTypeface(FontUtils.getTypeface());
        tvTermsAndPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy policy page in whichever app handles ACTION_VIEW for this URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.iubenda.com/privacy-policy/POLICY_ID"));
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Without callbacks, button taps still log events but notify nobody.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
