package modules.apps.train.main.availability;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailability;

/**
 * The colours of an availability status: seats available, RAC, waiting list, or none.
 */
public final class AvailabilityStyle {

    private AvailabilityStyle() {
    }

    public static int getStatusColor(TrainAvailability availability) {
        String status = availability.getStatus() == null ? "" : availability.getStatus().toUpperCase();
        if (status.startsWith("AVAILABLE") || status.startsWith("AVL")) {
            return R.color.green_success;
        } else if (status.contains("RAC")) {
            return R.color.train_booking_rac;
        } else if (status.contains("WL")) {
            return R.color.train_booking_timer_warning;
        }
        return R.color.colorSecondaryText;
    }

    /** A light shade of the status colour, under the status text. */
    public static Drawable getStatusBackground(TrainAvailability availability, Context context) {
        return new ColorDrawable(ColorUtils.setAlphaComponent(ContextCompat.getColor(context, getStatusColor(availability)), 0x26));
    }
}
