/*
 * Holds private constant strings: a Firebase app id and two Firebase app names.
 */
package com.jalrono.sdk.firebase;

public final class FirebaseHelperKt {
  private static final String baseFirebaseAppId = "YOUR_FIREBASE_APP_ID";
  private static final String baseFirebaseAppName = "jalrono-sdk-base";
  private static final String firebaseAppName = "jalrono-sdk";
}
