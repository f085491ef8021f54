// Stand-in for the caller-ID sign-in SDK (not served; a sign-in service is not rebuilt): asks the
// caller-ID app for the user's profile. That app is not on this host, so every request fails with
// ERROR_TYPE_APP_NOT_INSTALLED.
package com.obromex.android.sdk;

import android.content.Context;
import android.content.Intent;

public class TrueClient {

    private final a_2 callback;

    public TrueClient(Context context, a_2 callback) {
        this.callback = callback;
    }

    void requestProfile() {
        callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_APP_NOT_INSTALLED));
    }

    /** Whether the result was the caller-ID app's; the stand-in starts no app, so none is. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
