// Stand-in for the caller-ID sign-in SDK (not served; a sign-in service is not rebuilt): why no
// profile was shared.
package com.obromex.android.sdk;

public class TrueError {

    /** The caller-ID app is not on the device. */
    public static final int ERROR_TYPE_APP_NOT_INSTALLED = 1;

    public final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }
}
