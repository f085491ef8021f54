/*
 * Checks a list of package names in order and returns the package name, label and icon of the
 * first one installed, or null when none is. Each check goes through PackageManager, and a missing
 * package throws NameNotFoundException, which is caught and read as "not installed".
 */
package com.jalrono.train.ixitrain.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public final class WhatsAppFinder {

    /**
     * Order matters, because findInstalledApp stops at the first package that is found.
     */
    private static String[] candidatePackages = new String[]{
            "com.whatsapp"
    };

    public static InstalledAppInfo findInstalledApp(Context context) {
        InstalledAppInfo result = null;
        for (String candidate : candidatePackages) {
            result = loadAppInfo(context, candidate);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    private static InstalledAppInfo loadAppInfo(Context context, String pkg) {
        InstalledAppInfo result = null;
        PackageManager pm = context.getPackageManager();

        try {
            // The returned info is not used; the call serves as the installed check and throws
            // before the icon and label are loaded.
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            Drawable icon = pm.getApplicationIcon(pkg);
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            String label = pm.getApplicationLabel(ai).toString();
            result = new InstalledAppInfo(pkg, label, icon);
        }
        //App not found...
        catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    /**
     * Values are set once in the constructor and have only getters.
     */
    public static final class InstalledAppInfo {
        private String packageName;
        private String label;
        private Drawable icon;

        public String getPackageName() {
            return packageName;
        }

        public String getLabel() {
            return label;
        }

        public Drawable getIcon() {
            return icon;
        }

        public InstalledAppInfo(String packageName, String label, Drawable icon) {
            this.packageName = packageName;
            this.label = label;
            this.icon = icon;
        }
    }
}
