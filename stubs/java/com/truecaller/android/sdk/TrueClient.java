// Stand-in for the caller-ID sign-in SDK (no registry serves it). The caller-ID app is never
// installed here, so asking for the profile always ends in onFailureProfileShared.
package com.truecaller.android.sdk;

import android.content.Context;
import android.content.Intent;

public class TrueClient {

    private final a_2 callback;

    public TrueClient(Context context, a_2 callback) {
        this.callback = callback;
    }

    public void requestProfile() {
        callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_APP_NOT_INSTALLED));
    }

    /** No result is ever the SDK's own. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
