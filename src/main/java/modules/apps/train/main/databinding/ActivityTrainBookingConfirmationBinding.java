// The binding of layout/activity_train_booking_confirmation.xml (what the data binding build step would
// generate): the booking review, its session timer, fares and bottom bar.
package modules.apps.train.main.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.jalrono.mypnrlib.model.train.DisplayHeader;
import com.jalrono.train.ixitrain.R;

public class ActivityTrainBookingConfirmationBinding extends ViewDataBinding {

    public final LinearLayout llTimer;
    public final TextView tvTimer;
    public final LayoutTrainBookingTripHeaderBinding layoutTripHeader;
    public final TextView tvBoardingTime;
    public final TextView tvBoardingDate;
    public final TextView tvBoardingStationCode;
    public final TextView tvBoardingStationName;
    public final TextView tvJourneyDuration;
    public final TextView tvArrivalTime;
    public final TextView tvArrivalDate;
    public final TextView tvDestinationStationCode;
    public final TextView tvDestinationStationName;
    public final TextView tvQuota;
    public final TextView tvTravellerCount;
    public final TextView tvTravellerNames;
    public final TextView tvAvailabilityStatus;
    public final LayoutTrainBookingJalronoMoneyBinding layoutJalronoMoney;
    public final View layoutDisplayHeader;
    public final View viewHeaderBackdrop;
    public final View viewBackdrop;
    public final View viewFareBreakupOverlay;
    public final LinearLayout llFareBreakup;
    public final LinearLayout llFareRows;
    public final TextView tvPgMessage;
    public final LayoutFareRowBinding layoutTotalFare;
    public final View layoutDeductions;
    public final LinearLayout llDeductions;
    public final View layoutNetFare;
    public final LayoutFareRowBinding layoutNetFareRow;
    public final LayoutTrainBookingBottomBarBinding layoutBottomBar;

    public ActivityTrainBookingConfirmationBinding(Object component, View root) {
        super(component, root, 0);
        llTimer = root.findViewById(R.id.ll_timer);
        tvTimer = root.findViewById(R.id.tv_timer);
        layoutTripHeader = new LayoutTrainBookingTripHeaderBinding(component, root.findViewById(R.id.layout_trip_header));
        tvBoardingTime = root.findViewById(R.id.tv_boarding_time);
        tvBoardingDate = root.findViewById(R.id.tv_boarding_date);
        tvBoardingStationCode = root.findViewById(R.id.tv_boarding_station_code);
        tvBoardingStationName = root.findViewById(R.id.tv_boarding_station_name);
        tvJourneyDuration = root.findViewById(R.id.tv_journey_duration);
        tvArrivalTime = root.findViewById(R.id.tv_arrival_time);
        tvArrivalDate = root.findViewById(R.id.tv_arrival_date);
        tvDestinationStationCode = root.findViewById(R.id.tv_destination_station_code);
        tvDestinationStationName = root.findViewById(R.id.tv_destination_station_name);
        tvQuota = root.findViewById(R.id.tv_quota);
        tvTravellerCount = root.findViewById(R.id.tv_traveller_count);
        tvTravellerNames = root.findViewById(R.id.tv_traveller_names);
        tvAvailabilityStatus = root.findViewById(R.id.tv_availability_status);
        layoutJalronoMoney = new LayoutTrainBookingJalronoMoneyBinding(component, root.findViewById(R.id.layout_jalrono_money));
        layoutDisplayHeader = root.findViewById(R.id.layout_display_header);
        viewHeaderBackdrop = root.findViewById(R.id.view_header_backdrop);
        viewBackdrop = root.findViewById(R.id.view_backdrop);
        viewFareBreakupOverlay = root.findViewById(R.id.view_fare_breakup_overlay);
        llFareBreakup = root.findViewById(R.id.ll_fare_breakup);
        llFareRows = root.findViewById(R.id.ll_fare_rows);
        tvPgMessage = root.findViewById(R.id.tv_pg_message);
        layoutTotalFare = new LayoutFareRowBinding(component, root.findViewById(R.id.layout_total_fare));
        layoutDeductions = root.findViewById(R.id.layout_deductions);
        llDeductions = root.findViewById(R.id.ll_deductions);
        layoutNetFare = root.findViewById(R.id.layout_net_fare);
        layoutNetFareRow = new LayoutFareRowBinding(component, root.findViewById(R.id.layout_net_fare_row));
        layoutBottomBar = new LayoutTrainBookingBottomBarBinding(component, root.findViewById(R.id.layout_bottom_bar));
    }

    /** The header shown when nothing is left to pay. */
    public void setDisplayHeader(DisplayHeader displayHeader) {
        ((TextView) layoutDisplayHeader.findViewById(R.id.tv_display_header_title)).setText(displayHeader.getTitle());
        ((TextView) layoutDisplayHeader.findViewById(R.id.tv_display_header_subtitle)).setText(displayHeader.getSubtitle());
    }
}
