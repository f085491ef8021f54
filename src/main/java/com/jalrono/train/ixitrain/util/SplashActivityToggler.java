/*
 * Keeps exactly one of two splash-screen activity components enabled, chosen by the attribution
 * target that JalronoTracker reports. The constructor builds both ComponentNames against the app's
 * own package. updateSplashActivityState then reads the target and asks isComponentStateFor
 * whether the package manager already holds the matching enabled/disabled pair. Only if it does
 * not are both settings written, and any exception along the way is printed and swallowed, so
 * callers never see it.
 */
package com.jalrono.train.ixitrain.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.jalrono.analytics.JalronoTracker;

public class SplashActivityToggler {

    public static final String TAG = SplashActivityToggler.class.getSimpleName();

    private Context context;

    private ComponentName defaultSplashComponent;

    private ComponentName micromaxSplashComponent;

    /**
     * The class names in these two strings must match activities declared in the app's manifest,
     * because the package manager looks components up by this exact package and class pair.
     */
    public SplashActivityToggler(Context context) {
        this.context = context;
        defaultSplashComponent = new ComponentName(context.getPackageName(), "com.jalrono.train.ixitrain.DefaultSplashScreenActivity");
        micromaxSplashComponent = new ComponentName(context.getPackageName(), "com.jalrono.train.ixitrain.MicromaxSplashScreenActivity");
    }

    public void updateSplashActivityState() {
        try {
            JalronoTracker.AttributionTarget attributionTarget = JalronoTracker.getInstance().getAttributionTarget();
            // Only touch the components when they are not yet in the state wanted for this target
            if (!isComponentStateFor(attributionTarget)) {
                new StringBuilder("AttributionTarget: ").append(JalronoTracker.getInstance().getAttributionTarget());
                // MICROMAX selects the second component. Every other value, including null, falls
                // to the else branch and enables the default one.
                if (JalronoTracker.AttributionTarget.MICROMAX == attributionTarget) {
                    // The flag argument 0 omits DONT_KILL_APP, so Android may stop the app's
                    // process when a component's state changes. The check above limits that to
                    // runs where the state actually differs.
                    context.getPackageManager().setComponentEnabledSetting(defaultSplashComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                    context.getPackageManager().setComponentEnabledSetting(micromaxSplashComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                } else {
                    context.getPackageManager().setComponentEnabledSetting(defaultSplashComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                    context.getPackageManager().setComponentEnabledSetting(micromaxSplashComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when both components already hold the exact states wanted for the target.
     * A component still at COMPONENT_ENABLED_STATE_DEFAULT, as on a fresh install, never matches,
     * so the first call for any target writes both settings. For example, a non-MICROMAX target
     * with default=DEFAULT and micromax=DISABLED yields false.
     */
    private boolean isComponentStateFor(JalronoTracker.AttributionTarget attributionTarget) {
        int defaultSplashState = context.getPackageManager().getComponentEnabledSetting(defaultSplashComponent);
        int micromaxSplashState = context.getPackageManager().getComponentEnabledSetting(micromaxSplashComponent);

        if (JalronoTracker.AttributionTarget.MICROMAX == attributionTarget) {
            if (defaultSplashState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED && micromaxSplashState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return true;
            }
        } else {
            if (defaultSplashState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED && micromaxSplashState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return true;
            }
        }
        return false;
    }
}
