/*
 * Welcome screen for a user who arrived through an invitation. It greets them using the referrer's
 * name from the "KEY_REFERRER_NAME" extra. Pressing Next opens SMSUsageConsentActivity and
 * finishes this screen, so back does not return to it.
 */
package com.jalrono.train.ixitrain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.FontUtils;

public class RefereeWelcomeActivity extends BaseAppCompatActivity {

    /**
     * Tag for class name.
     */
    private static final String TAG = RefereeWelcomeActivity.class.getSimpleName();

    /**
     * Referee welcome text and next button defined here.
     */
    private TextView welcomeMessageText;
    private TextView
            featuresText;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referee_welcome);

        String referrerName = getIntent().getStringExtra("KEY_REFERRER_NAME");

        // Must run before the setText calls below, because it assigns the view fields.
        bindViews();

        welcomeMessageText.setText("Hi," + "\n" + "Thanks for accepting \n" + referrerName + "'s invitation!");
        featuresText.setText("Following are the cool" + "\n" + "features the train app offers ");


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Proceeding to user for SMS permission.
                Intent intent = new Intent(RefereeWelcomeActivity.this, SMSUsageConsentActivity.class);
                startActivity(intent);
                // Removes the welcome screen from the back stack once the consent screen is open.
                finish();
            }
        });
    }

    /**
     * The welcome line and the button use the bold typeface; the features line uses the regular
     * one.
     */
    private void bindViews() {
        welcomeMessageText = (TextView) findViewById(R.id.tv_welcome_msg1);
        welcomeMessageText.setTypeface(FontUtils.getBoldTypeface());

        featuresText = (TextView) findViewById(R.id.tv_welcome_msg2);
        featuresText.setTypeface(FontUtils.getRegularTypeface());

        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setTypeface(FontUtils.getBoldTypeface());
    }

}
