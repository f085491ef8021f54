/*
 * Static helpers that build and show package dialogs. One is a borderless progress dialog that is
 * handed back to the caller, who must dismiss it. The other is a non-cancelable message with a
 * single OK button that reports confirmation through ConfirmCallback. showConfirmedMessage passes
 * a fixed string resource and no title into the private showConfirmDialog.
 */
package com.jalrono.lib.packages.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalrono.lib.packages.R;
import com.jalrono.lib.utils.StringUtils;

public final class PackageDialogs
{
    /**
     * Shows the dialog at once and returns it, so the caller owns it and must dismiss it. As with
     * any Dialog, context must be able to host a window, such as an Activity.
     */
    public static Dialog showProgressDialog(Context context, String loadingText, boolean canCancel)
    {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no title bar and a transparent window background, only the inflated layout is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater vi = LayoutInflater.from(context);
        View v = vi.inflate(R.layout.pck_progress_dialog, null, false);
        final TextView progressBar = (TextView) v.findViewById(R.id.tv_progress_bar);
        progressBar.setText(loadingText);

        dialog.setContentView(v);
        dialog.setCancelable(canCancel);
        dialog.show();
        return dialog;
    }

    public static void showConfirmedMessage(Context context, ConfirmCallback callback)
    {
        showConfirmDialog(context, null,
                context.getResources().getString(R.string.package_confirmed_message), callback);
    }

    /**
     * A null or empty title leaves the dialog untitled. Because the dialog is not cancelable, back
     * presses and outside taps do nothing, and only OK closes it. callback is used without a null
     * check, so a null callback throws on click.
     */
    private static AlertDialog showConfirmDialog(Context context, String title, String message,
        final ConfirmCallback callback)
    {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        if (StringUtils.isNotEmpty(title)) {
            dialog.setTitle(title);
        }

        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Dismissing before the callback runs means the callback can open another
                        // dialog or leave the screen without this one still on top.
                        dialog.dismiss();
                        callback.onConfirmed();
                    }
                });
        dialog.show();

        return dialog;
    }

    public interface ConfirmCallback
    {
        void onConfirmed();
    }
}
