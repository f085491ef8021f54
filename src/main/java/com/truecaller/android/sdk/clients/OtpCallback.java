package com.truecaller.android.sdk.clients;

import com.truecaller.android.sdk.TrueException;

public interface OtpCallback {
  int MODE_OTP_SENT = 1;
  int MODE_VERIFIED = 2;

  /**
   * @param mode indicates whether we have OTP sent or number is verified
   * */
  void onOtpSuccess(int mode, String json);

  /**
   * mode takes the same MODE_ constants as onOtpSuccess.
   */
  void onOtpFailure(int mode, TrueException exception);
}
