package modules.apps.lib.views.helpers;

import android.app.Activity;
import android.widget.ImageView;

import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * Small helpers of the screens: text checks, an image from a URL, the progress dialog.
 */
public final class UiUtils {

    private UiUtils() {
    }

    public static boolean isNotEmpty(CharSequence text) {
        return StringUtils.isNotEmpty(text);
    }

    public static boolean isNotBlank(CharSequence text) {
        return StringUtils.isNotBlank(text);
    }

    public static void loadImage(ImageView imageView, String url) {
        if (isNotBlank(url)) {
            Picasso.with(imageView.getContext()).load(url).into(imageView);
        }
    }

    public static void showProgressDialog(Activity activity) {
        ProgressDialogHelper.show(activity);
    }

    public static void hideProgressDialog(Activity activity) {
        ProgressDialogHelper.dismiss(activity);
    }
}
