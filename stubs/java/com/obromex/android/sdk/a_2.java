// Stand-in for the caller-ID sign-in SDK (not served; a sign-in service is not rebuilt): the
// callback that receives the shared profile.
package com.obromex.android.sdk;

public interface a_2 {

    void onSuccesProfileShared(TrueProfile profile);

    void onFailureProfileShared(TrueError error);
}
