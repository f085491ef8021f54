// Stand-in for the caller-ID sign-in SDK (not served; a sign-in service is not rebuilt): a failed
// verification.
package com.truecaller.android.sdk;

public class TrueException extends Exception {

    public TrueException(String message) {
        super(message);
    }
}
