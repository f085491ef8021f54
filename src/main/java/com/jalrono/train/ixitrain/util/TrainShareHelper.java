package com.jalrono.train.ixitrain.util;

import android.content.Context;

import com.jalrono.lib.components.framework.ResultCallback;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import io.branch.referral.Branch;

/**
 * Share links of the train screens, and where the app opens when it was installed from one.
 */
public final class TrainShareHelper {

    private TrainShareHelper() {
    }

    /**
     * The screen the app opens after its first launch: the shared link it was installed from, as a
     * redirect, when the install params hold one; else the home.
     */
    public static void resolveStartDestination(Context context,
                                               ResultCallback<TaskResult<String, ResultException>> callback) {
        String path = JsonUtils.getString(Branch.getInstance(context).getFirstReferringParams(), "$deeplink_path");
        if (StringUtils.isNotEmpty(path)) {
            callback.onResult(TaskResult.<String, ResultException>redirect(path.contains("://") ? path : "https://" + path));
        } else {
            callback.onResult(new TaskResult<String, ResultException>("home"));
        }
    }
}
