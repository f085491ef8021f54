// Stand-in for the caller-ID sign-in SDK (no registry serves it): its profile callback.
package com.truecaller.android.sdk;

public interface a_2 {

    void onSuccesProfileShared(TrueProfile trueProfile);

    void onFailureProfileShared(TrueError trueError);
}
