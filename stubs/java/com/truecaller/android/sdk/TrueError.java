// Stand-in for the caller-ID sign-in SDK (no registry serves it): why no profile was shared.
package com.truecaller.android.sdk;

public class TrueError {

    public static final int ERROR_TYPE_APP_NOT_INSTALLED = 1;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
