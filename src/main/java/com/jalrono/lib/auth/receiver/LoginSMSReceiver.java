/*
 * Handles incoming SMS broadcasts during login by decoding the message parts and, when the first
 * body contains the configured lookup text, pulling out the first URL and the first run of digits.
 * Both values go to a shared CredentialValidator, which must be set through setCallback before a
 * message arrives. If the validator accepts them, the ordered broadcast is aborted so later
 * receivers do not get it.
 */
package com.jalrono.lib.auth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.jalrono.lib.auth.common.CredentialValidator;
import com.jalrono.lib.utils.AppConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginSMSReceiver extends BroadcastReceiver {
    private static String TAG = "LoginSMSReceiver";
    /**
     * Read once when the class loads; a null or empty value turns off all matching in onReceive.
     */
    private static String smsLookupText = AppConfig.getString("JALRONO_SMS_LOOKUP", "Your examplecorp code");
    /**
     * Static, so a validator set through any instance is seen by every receiver instance.
     */
    private static CredentialValidator callback = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }


            if (msgs.length > 0) {
                // Only the first decoded message's body is searched.
                String msgBody = msgs[0].getMessageBody();
                if (msgBody != null && smsLookupText != null && smsLookupText.length() > 0) {
                    if (msgBody.indexOf(smsLookupText) >= 0) {
                        String link = null;
                        String pinNumber = null;
                        try {
                            // Matches an http, https, ftp or file URL whose last character is not
                            // trailing punctuation such as a period or comma; group 0 is the whole
                            // first match.
                            String pcSourceStr = "((https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])";
                            Pattern linkPattern = Pattern.compile(pcSourceStr);
                            Matcher lm = linkPattern.matcher(msgBody);
                            if (lm.find()) {
                                link = lm.group(0);
                            }


                            // Takes the first digit run anywhere in the body, e.g. 'Code 4821,
                            // valid 10 min' yields 4821; digits inside an earlier link would be
                            // found first.
                            Pattern p = Pattern.compile("\\d+");
                            Matcher m = p.matcher(msgBody);
                            if (m.find()) {
                                pinNumber = m.group();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            pinNumber = null;
                        }

                        // The validator is called when either value was found, so it can get a
                        // null pin with a link or a null link with a pin; a true result stops the
                        // broadcast.
                        if (((pinNumber != null && pinNumber.matches("\\d+")) || link != null) && callback != null && callback.validate(pinNumber, link)) {
                            abortBroadcast();
                        }
                    }
                }

            }
        }
    }

    public void setCallback(CredentialValidator callback) {
        this.callback = callback;
    }
}
