/*
 * Builds Android dialogs for the bus library: two-button confirmations, a one-button message, and
 * a transparent progress dialog, plus a dismiss helper that tolerates errors. createConfirmDialog
 * only builds a dialog, and the show methods below fill it from string resources and then show it.
 * Button taps are forwarded to a DialogCallback. The progress dialog is inflated from a library
 * layout and returned to the caller, who later closes it with dismissSafely.
 */
package com.jalrono.lib.bus.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalrono.lib.bus.AppResources;

public final class DialogHelper {

    /**
     * Returns the dialog without showing it, so the caller must call show. A null title requests
     * FEATURE_NO_TITLE, which has to happen before the window content is created. AlertDialog
     * hides a button whose label is null. Both handlers call the callback without a null check, so
     * callback must be non-null whenever either button is shown.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message,
            String positiveLabel, String negativeLabel, final DialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        if (title == null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositive();
                    }
                }
        );
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegative();
                    }
                }
        );
        return dialog;
    }

    private static AlertDialog createAndShowDialog(Context context, String title, String message,
            DialogCallback callback, boolean displayOnly) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        if (title == null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        // createDialog passes true here, so the back key can close the dialog without the callback
        // being invoked.
        dialog.setCancelable(displayOnly);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(AppResources.StringRes.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The dialog is dismissed before onPositive runs. There is no negative
                        // button, so onNegative is never called from this dialog.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onPositive();
                        }
                    }
                }
        );
        dialog.show();
        return dialog;
    }

    public static Dialog showProgressDialog (Context context, String message, boolean setCancelable) {
        final Dialog customDialog = new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible.
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the layout_ attributes on the layout's root are not applied.
        View progressView = inflater.inflate(AppResources.LayoutRes.bus_progress_dialog, null, false);
        // The layout must contain a TextView with this id, or setText fails on null.
        TextView progressText = (TextView) progressView.findViewById(AppResources.IdRes.tv_progress_bar);
        progressText.setText(message);

        customDialog.setContentView(progressView);

        // Passing false blocks cancelling by both the back key and a touch outside the dialog.
        customDialog.setCancelable(setCancelable);
        customDialog.show();
        return customDialog;
    }

    /**
     * Null or hidden dialogs are skipped. Any exception from dismiss, for example when the window
     * is no longer attached, is ignored.
     */
    public static void dismissSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // noop
        }
    }

    /**
     * Despite the name, this also shows the dialog, which is cancelable and has a single OK
     * button.
     */
    public static AlertDialog createDialog(Context context, String title, String message,
            DialogCallback callback) {
        return createAndShowDialog(context, title, message,
                callback, true);
    }

    public static void showPaymentFailedDialog(Context context, DialogCallback callback) {
        // The positive "book again" button triggers onPositive and the negative contact button
        // triggers onNegative. The booking-failed dialog below differs only in its title.
        AlertDialog dialog = createConfirmDialog(
                context,
                context.getResources().getString(AppResources.StringRes.payment_failed_do_not_worry),
                context.getResources().getString(
                        AppResources.StringRes.money_return_message),
                context.getResources().getString(AppResources.StringRes.book_again),
                context.getResources().getString(AppResources.StringRes.contact_redbus),
                callback
        );
        dialog.show();
    }

    public static void showTicketConfirmationErrorDialog(Context context, DialogCallback callback) {
        // The positive label is null, so only the contact button appears and onPositive is never
        // triggered. The refund-failed dialog below follows the same pattern.
        AlertDialog dialog = createConfirmDialog(
                context,
                context.getResources().getString(AppResources.StringRes.ticket_confirmation_error),
                context.getResources().getString(
                        AppResources.StringRes.ticket_confirmation_error_message),
                null,
                context.getResources().getString(AppResources.StringRes.contact_redbus),
                callback
        );
        dialog.show();
    }

    public static void showBookingFailedDialog(Context context, DialogCallback callback) {
        AlertDialog dialog = createConfirmDialog(
                context,
                context.getResources().getString(AppResources.StringRes.booking_failed_do_not_worry),
                context.getResources().getString(
                        AppResources.StringRes.money_return_message),
                context.getResources().getString(AppResources.StringRes.book_again),
                context.getResources().getString(AppResources.StringRes.contact_redbus),
                callback
        );
        dialog.show();
    }

    public static void showRefundFailedDialog(Context context, DialogCallback callback) {
        AlertDialog dialog = createConfirmDialog(
                context,
                context.getResources().getString(AppResources.StringRes.refund_unsuccessful),
                context.getResources().getString(AppResources.StringRes.refund_unsuccessful_body),
                null,
                context.getResources().getString(AppResources.StringRes.contact_redbus),
                callback
        );
        dialog.show();
    }

    /**
     * Implementations must provide both methods, even where a dialog only ever triggers
     * onPositive.
     */
    public static interface DialogCallback {
        public void onPositive();

        public void onNegative();
    }
}
