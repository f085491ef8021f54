/*
 * Builds and shows the cab screens' alert, progress and coupon dialogs on top of AlertDialog.
 * createConfirmDialog and createMessageDialog are the two shared builders: the first returns an
 * unshown two-button dialog that callers show, the second shows a single OK dialog before
 * returning it. The public show and create methods fill these with resource strings or fixed text
 * and forward the caller's listener, typed by the ConfirmListener and CouponApplyListener
 * interfaces. dismissSafely lets callers close any returned dialog without their own null or state
 * checks.
 */
package com.jalrono.cabslib.common.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrono.cabslib.CabsLibResources;
import com.jalrono.cabslib.search.models.PromotionalInfo;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;

import java.util.Date;

public final class DialogUtils {

    /**
     * Yes runs the listener and No only closes; with no title passed, the no-title window feature
     * is requested.
     */
    public static void showCancelConfirmation(Context context, ConfirmListener listener) {
        createConfirmDialog(context, null, context.getResources().getString(CabsLibResources.string.cancel_booking_message), context.getResources().getString(CabsLibResources.string.yes),
                context.getResources().getString(CabsLibResources.string.no), listener).show();
    }

    /**
     * The phone string becomes the positive button's label, so tapping it runs the listener; the
     * same holds for the low balance alert below.
     */
    public static void showOutstandingBalanceAlert(Context context, String description, String phone, ConfirmListener listener) {
        createConfirmDialog(context, "Outstanding Balance Alert", description, phone, "CANCEL", listener).show();
    }

    public static void showLowBalanceAlert(Context context, String description, String phone, ConfirmListener listener) {
        createConfirmDialog(context, "Low Balance Alert", description, phone, "CANCEL", listener).show();
    }

    /**
     * Although named create, the returned dialog is already showing, because createMessageDialog
     * calls show.
     */
    public static AlertDialog createCanceledSuccessDialog(Context context, ConfirmListener listener, boolean cancelable) {
        return createMessageDialog(context, null, context.getResources().getString(CabsLibResources.string.canceled_success_message), listener, cancelable);
    }

    public static AlertDialog createBookingCancelledDialog(Context context, ConfirmListener listener, boolean cancelable) {
        return createMessageDialog(context, null, context.getResources().getString(CabsLibResources.string.booking_status_cancelled_message), listener, cancelable);
    }

    public static void showLookingForTaxi(Context context, ConfirmListener listener) {
        showMessageDialog(context, null, context.getResources().getString(CabsLibResources.string.looking_for_taxi_message), listener);
    }

    /**
     * Shows an indeterminate progress dialog with the shared wait text and returns it already
     * visible, for closing later with dismissSafely.
     */
    public static Dialog showProgressDialog(Context context, String message, boolean show) {
        return ProgressDialog.show(context, null, context.getResources().getString(CabsLibResources.string.wait), true);
    }

    /**
     * Null or hidden dialogs are skipped, and any exception from dismiss is swallowed so callers
     * need no try block.
     */
    public static void dismissSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignore) {
        }
    }


    /**
     * The no-title feature is requested while the dialog is only built, before any content is
     * shown. listener must be non-null, because the positive button calls it without a check.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message, String yes, String no, final ConfirmListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        if (title == null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing, dismiss is handled automatically
            }
        });
        return dialog;
    }

    /**
     * Unlike createConfirmDialog, this accepts a null listener and shows the dialog itself. OK
     * dismisses first and then calls the listener. cancellable decides whether the back key can
     * cancel the dialog.
     */
    private static AlertDialog createMessageDialog(Context context, String title, final String message, final ConfirmListener listener, boolean cancellable) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        if (title == null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancellable);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dia, int id) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public static AlertDialog showMessageDialog(Context context, String title, final String message, final ConfirmListener listener) {
        return createMessageDialog(context, title, message, listener, true);
    }

    public interface CouponApplyListener {

        void onApply(String number);
    }

    /**
     * Inflates the coupon layout, gives its two text views the shared typeface and shows the
     * promotion text only within its dates. APPLY hands the typed text to listener only when it is
     * non-empty; CANCEL does nothing beyond the automatic dismiss.
     */
    public static AlertDialog showPromotionalCouponDialog(Context context, String title, PromotionalInfo promotionalCoupon, final CouponApplyListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(CabsLibResources.layout.dialog_coupon_code, null, false);
        final EditText editText = (EditText) dialogView.findViewById(CabsLibResources.id.tv_user_phone_number);

        TextView textView = (TextView) dialogView.findViewById(CabsLibResources.id.tv_alert_airport);
        textView.setTypeface(FontUtils.getTypeface());
        // textView is reused: from here on it refers to the promotional message view, which the
        // date check below shows or hides.
        textView = (TextView) dialogView.findViewById(CabsLibResources.id.tv_promotional_msg);
        textView.setTypeface(FontUtils.getTypeface());

        Date currentDate = new Date();

        // Show the promotion only while it is within its validity window
        if (promotionalCoupon != null && StringUtils.isNotEmpty(promotionalCoupon.getPromotionText()) &&
                promotionalCoupon.getStartDate() != null && promotionalCoupon.getStartDate().compareTo(currentDate) <= 0 &&
                promotionalCoupon.getEndDate() != null && promotionalCoupon.getEndDate().compareTo(currentDate) >= 0) {
            // Both bounds are inclusive, so a start or end equal to now still shows the text,
            // which is rendered as HTML.
            textView.setVisibility(View.VISIBLE);
            textView.setText(Html.fromHtml(promotionalCoupon.getPromotionText()));
        } else {
            textView.setVisibility(View.GONE);
        }
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "APPLY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (StringUtils.isNotEmpty(editText.getText().toString())) {
                    listener.onApply(editText.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing, dismiss is handled automatically
            }
        });
        // The custom view is set before show so it becomes part of the dialog's content.
        dialog.setView(dialogView);
        dialog.show();
        return dialog;
    }


    public interface ConfirmListener {

        void onConfirm();
    }

}
