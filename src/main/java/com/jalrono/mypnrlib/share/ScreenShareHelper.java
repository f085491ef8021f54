package com.jalrono.mypnrlib.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

/**
 * Shares a picture of a part of the screen with a message, through the apps that take an image.
 */
public final class ScreenShareHelper {

    private final Activity activity;

    private ScreenShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static ScreenShareHelper newInstance(Activity activity) {
        return new ScreenShareHelper(activity);
    }

    public void shareScreen(View view, String title, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            String image = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, message);
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
                intent.setType("image/png");
            }
        }
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
