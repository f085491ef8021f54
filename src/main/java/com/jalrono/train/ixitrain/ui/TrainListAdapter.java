/*
 * Binds each Train in a list to a recycled row that shows its number, name, rating, running days,
 * duration, times, station codes, a radio picker of fare classes with a rounded fare, and an
 * availability area. Availability comes from the train's booking-server data when it holds a
 * status for the selected class. Otherwise it comes from maps on the train keyed by selected class
 * plus the string kept in date. Row taps become TrainRowListener calls, and availability requests
 * first write REQUESTED into the train's status map so the next bind shows progress. Trains are
 * changed in place: the selected class and the status map.
 */
package com.jalrono.train.ixitrain.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.LevelListDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrono.lib.rating.RatingMapper;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.IrctcLauncher;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Fare;
import com.jalrono.train.ixitrain.model.Quota;
import com.jalrono.train.ixitrain.model.PnrPredictionListItem;
import com.jalrono.train.ixitrain.model.RequestStatus;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClass;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClassDetail;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailability;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailabilityData;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.jalrono.train.ixitrain.util.TrainClassTypeEnum;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TrainListAdapter extends ArrayAdapter<Train> {

    /**
     * The same list handed to super, so getView's position index matches the adapter's own item
     * count.
     */
    private ArrayList<Train> trains;
    /**
     * When true, the status-map availability area is hidden. When false, it is shown, and a
     * fare-class tap fetches availability at once. The booking-server path in getView runs either
     * way.
     */
    private boolean showAvailability;
    /**
     * Set through setRowListener. Most row clicks call it without a null check, so it must be set
     * before rows are tapped.
     */
    private TrainRowListener listener;
    private Activity activity;

    /**
     * Holds whatever setDate receives, and setQuota stores the quota code here. It is the suffix
     * of every availability key, so with class SL and a null value the key becomes "SL#null".
     */
    private String date;

    /**
     * Read again from AppConfig on every getView, so a config change shows up on the next bind of
     * any row.
     */
    private boolean cleartripEnabled = true;

    /**
     * The quota sets the key suffix right away, so rows bound before any later setQuota call
     * already use it.
     */
    public TrainListAdapter(Activity activity, int resourceId, ArrayList<Train> trains,
            boolean showAvailability, Quota quota) {
        super(activity, resourceId, trains);
        this.activity = activity;
        this.trains = trains;
        this.showAvailability = showAvailability;
        setQuota(quota);
    }

    /**
     * Rebinds every view and click listener on each call, because a recycled convertView still
     * carries state and listeners from the train it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read from the adapter's own list by position, so this index must stay in step with the
        // ArrayAdapter's data.
        final Train train = trains.get(position);
        final TrainRowHolder holder;

        // Views are found only once per inflated row; recycled rows reuse the holder kept in the
        // view's default tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.train_list_row, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
            // The train number goes under the res_id tag key, leaving the default tag free for the
            // holder; both branches set it so a recycled row carries its current train.
            convertView.setTag(R.id.res_id, train.getTrainNumber());
        } else {
            holder = (TrainRowHolder) convertView.getTag();
            convertView.setTag(R.id.res_id, train.getTrainNumber());
        }

        // A fresh listener is set on each bind so the click acts on this position's train, not the
        // one the recycled row was built for.
        holder.trainNameNumberLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check. setRowListener must be called before
                // rows can be tapped.
                listener.openTrainOptions(train);
            }
        });
        holder.numberView.setText(train.getTrainNumber());
        holder.nameView.setText(train.getTrainName());

        // A rating of zero or less hides the badge; a positive one colours the text via
        // RatingMapper and picks a background level.
        if (train.getAverageRating() > 0) {
            holder.ratingView.setVisibility(View.VISIBLE);
            holder.ratingView.setTextColor(activity.getResources().getColor(
                    RatingMapper.toRatingLabel(train.getAverageRating())));
            LevelListDrawable background = (LevelListDrawable) holder.ratingView.getBackground();
            // The drawable level is the rating rounded up, so 3.2 selects level 4 while the text
            // still shows 3.2.
            background.setLevel((int) Math.ceil(train.getAverageRating()));
            holder.ratingView.setText(String.valueOf(train.getAverageRating()));
        } else {
            holder.ratingView.setVisibility(View.GONE);
        }

        // The seat calendar link shows only for trains AppUtils accepts; this listener is the one
        // guarded against a null listener.
        if (AppUtils.isEligibleTrain(train)) {
            holder.seatCalendarView.setVisibility(View.VISIBLE);
            holder.seatCalendarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.openSeatCalendar(train);
                    }
                }
            });
        } else {
            holder.seatCalendarView.setVisibility(View.GONE);
        }

        // No fare classes, or a first class of "GN", hides the class picker, availability and
        // booking container. The GN fare text is set only when "GN" is present; otherwise the
        // fare text is cleared.
        if (train.getFareClasses() == null || train.getFareClasses().size() <= 0
                || train.getFareClasses().get(0).equalsIgnoreCase("GN")) {
            holder.fareClassGroup.setVisibility(View.GONE);
            holder.availabilityLayout.setVisibility(View.GONE);
            holder.lastCheckedView.setVisibility(View.GONE);
            holder.sixDaysView.setVisibility(View.GONE);
            if (train.getFareClasses() != null && train.getFareClasses().size() > 0
                    && train.getFareClasses().get(0).equalsIgnoreCase("GN")) {
                setFareText(holder.classFareView, train, "GN");
            } else {
                holder.classFareView.setText("");
            }
            holder.bookContainer.setVisibility(View.GONE);
        } else {
            holder.fareClassGroup.setVisibility(View.VISIBLE);
            holder.bookContainer.setVisibility(View.VISIBLE);
            // Each class button is shown only if the train offers that class, and hidden
            // otherwise, since a recycled row may have shown it for another train.
            if (train.getFareClasses().contains(TrainClassTypeEnum.ONE_A.getType())) {
                bindFareClassButton(train, TrainClassTypeEnum.ONE_A.getType(), holder.fare1AButton,
                        holder);
            } else {
                holder.fare1AButton.setVisibility(View.GONE);
            }
            if (train.getFareClasses().contains(TrainClassTypeEnum.TWO_A.getType())) {
                bindFareClassButton(train, TrainClassTypeEnum.TWO_A.getType(), holder.fare2AButton,
                        holder);
            } else {
                holder.fare2AButton.setVisibility(View.GONE);
            }
            if (train.getFareClasses().contains(TrainClassTypeEnum.THREE_A.getType())) {
                bindFareClassButton(train, TrainClassTypeEnum.THREE_A.getType(),
                        holder.fare3AButton, holder);
            } else {
                holder.fare3AButton.setVisibility(View.GONE);
            }
            if (train.getFareClasses().contains(TrainClassTypeEnum.THREE_E.getType())) {
                bindFareClassButton(train, TrainClassTypeEnum.THREE_E.getType(),
                        holder.fare3EButton, holder);
            } else {
                holder.fare3EButton.setVisibility(View.GONE);
            }
            if (train.getFareClasses().contains(TrainClassTypeEnum.CC.getType())) {
                bindFareClassButton(train, TrainClassTypeEnum.CC.getType(), holder.fareCcButton,
                        holder);
            } else {
                holder.fareCcButton.setVisibility(View.GONE);
            }
            if (train.getFareClasses().contains(TrainClassTypeEnum.FC.getType())) {
                bindFareClassButton(train, TrainClassTypeEnum.FC.getType(), holder.fareFcButton,
                        holder);
            } else {
                holder.fareFcButton.setVisibility(View.GONE);
            }
            if (train.getFareClasses().contains(TrainClassTypeEnum.SL.getType())) {
                bindFareClassButton(train, TrainClassTypeEnum.SL.getType(), holder.fareSlButton,
                        holder);
            } else {
                holder.fareSlButton.setVisibility(View.GONE);
            }
            if (train.getFareClasses().contains(TrainClassTypeEnum.TWO_S.getType())) {
                bindFareClassButton(train, TrainClassTypeEnum.TWO_S.getType(), holder.fare2SButton,
                        holder);
            } else {
                holder.fare2SButton.setVisibility(View.GONE);
            }

            // The fare line follows the selected class, which bindFareClassButton updates on a tap
            // without rebinding the row.
            setFareText(holder.classFareView, train, train.getSelectedClass());

            // Booking-server data for the selected class takes precedence: once its status exists,
            // the status and response maps below are not read for this row.
            if (bookableStatus(train) != null) {
                bindBookableAvailability(holder, train);
            } else if (!showAvailability) {
                // Reached only when showAvailability is false and the train has no booking-server
                // status for the selected class.
                holder.sixDaysView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openSeatCalendar(train);
                    }
                });

                // 1) Check prediction availability map
                if (train.getPredictionAvailabilityMap() != null
                        && train.getPredictionAvailabilityMap().containsKey(
                                train.getSelectedClass() + "#" + date)) {
                    // Only the first entry of the list stored under the key is scanned, and the
                    // first item whose booking class matches the selected class wins.
                    for (PnrPredictionListItem item : train.getPredictionAvailabilityMap()
                            .get(train.getSelectedClass() + "#" + date).get(0)
                            .getPnrPredictionListItems()) {
                        if (item.getBookingClass().equalsIgnoreCase(train.getSelectedClass())) {
                            holder.predictionView.setVisibility(View.VISIBLE);

                            int color = activity.getResources().getColor(
                                    predictionColor(item.getPrediction(), item.getSeatStatus()));

                            // Only a RESULT item shows the chance label; any other status hides it
                            // but still shows the item's seat status in the colour from
                            // predictionColor.
                            if (item.getStatus() == RequestStatus.RESULT) {
                                String prediction = activity.getString(R.string.confirm_chances);
                                prediction = String.format(prediction,
                                        AppUtils.getLikelihoodLabel(item.getPrediction()));
                                // The formatted chance string is wrapped in parentheses, for
                                // example "(…)" around the likelihood label.
                                prediction = "(" + prediction + ")";
                                holder.predictionView.setText(prediction);
                                holder.predictionView.setTextColor(color);
                            } else {
                                holder.predictionView.setVisibility(View.GONE);
                            }

                            // These views may be set again by the branches below, so a null
                            // status, for example, hides this result.
                            holder.availabilityView.setTextColor(color);
                            String availabilityText = item.getSeatStatus();
                            holder.availabilityView.setText(availabilityText);
                            holder.availabilityView.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }

                // 2) Check availability status map
                RequestStatus requestStatus = train.getAvailabilityStatusMap() == null ? null
                        : train.getAvailabilityStatusMap().get(
                                train.getSelectedClass() + "#" + date);

                // 3) Check trainAvailabilityResponse map
                if ((requestStatus == null || requestStatus.equals(RequestStatus.ERROR))
                        && train.getTrainAvailabilityResponseMap() != null
                        && train.getTrainAvailabilityResponseMap().containsKey(
                                train.getSelectedClass() + "|" + date)) {
                    // A missing or ERROR status with a stored response is shown from that
                    // response, so a failed refresh still shows the earlier data. The status map
                    // uses "#" in its keys and the response map uses "|".
                    requestStatus = RequestStatus.CACHED;
                }

                // No status and no stored response: the row offers only the check link, in the
                // normal colour, since an ERROR bind may have turned it red.
                if (requestStatus == null) {
                    holder.availabilityView.setVisibility(View.GONE);
                    holder.predictionView.setVisibility(View.GONE);
                    holder.sixDaysView.setVisibility(View.GONE);
                    holder.lastCheckedView.setVisibility(View.GONE);
                    holder.availabilityProgress.setVisibility(View.GONE);
                    holder.loadingAvailabilityView.setVisibility(View.GONE);

                    holder.checkAvailabilityView.setVisibility(View.VISIBLE);
                    holder.checkAvailabilityView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marking REQUESTED before calling the listener means a rebind of this
                            // row, before the answer arrives, takes the progress branch instead of
                            // offering the link again.
                            markAvailabilityRequested(train);
                            holder.checkAvailabilityView.setVisibility(View.GONE);
                            holder.availabilityProgress.setVisibility(View.VISIBLE);
                            holder.loadingAvailabilityView.setVisibility(View.VISIBLE);
                            listener.onAvailabilityClicked(train, new ReservationClass(train.getSelectedClass()));
                        }
                    });
                    holder.checkAvailabilityView.setTextColor(activity.getResources().getColor(
                            R.color.next_6_days_txt_color));
                    holder.checkAvailabilityView.setText(R.string.check_availability);
                } else if (requestStatus.equals(RequestStatus.CACHED)) {
                    // Present because CACHED is set only after containsKey found this key in the
                    // response map.
                    TrainAvailabilityResponse response = train.getTrainAvailabilityResponseMap()
                            .get(train.getSelectedClass() + "|" + date);
                    holder.predictionView.setVisibility(View.VISIBLE);

                    // Stored predictions are percentages, so 75 becomes 0.75 and gets the orange
                    // colour; 0 falls back to the seat status colour.
                    int color = activity.getResources().getColor(
                            predictionColor(response.getPrediction() / 100.0,
                                    response.getSeatStatus()));
                    // A prediction of zero or less hides the chance label but keeps the seat
                    // status visible.
                    if (response.getPrediction() > 0) {
                        String prediction = activity.getString(R.string.confirm_chances);
                        prediction = String.format(prediction,
                                AppUtils.getLikelihoodLabel(response.getPrediction() / 100.0));
                        prediction = "(" + prediction + ")";
                        holder.predictionView.setText(prediction);
                        holder.predictionView.setTextColor(color);
                    } else {
                        holder.predictionView.setVisibility(View.GONE);
                    }

                    holder.availabilityView.setTextColor(color);

                    String availabilityText = response.getSeatStatus();
                    holder.availabilityView.setText(availabilityText);

                    holder.checkAvailabilityView.setVisibility(View.GONE);
                    holder.availabilityProgress.setVisibility(View.GONE);
                    holder.loadingAvailabilityView.setVisibility(View.GONE);
                    holder.availabilityView.setVisibility(View.VISIBLE);
                    // Tapping the checked-time line re-requests availability, hiding the stored
                    // result and showing progress until the listener's answer rebinds the row.
                    holder.lastCheckedView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markAvailabilityRequested(train);
                            holder.lastCheckedView.setVisibility(View.GONE);
                            holder.availabilityView.setVisibility(View.GONE);
                            holder.predictionView.setVisibility(View.GONE);
                            holder.availabilityProgress.setVisibility(View.VISIBLE);
                            holder.loadingAvailabilityView.setVisibility(View.VISIBLE);
                            listener.onAvailabilityClicked(train, new ReservationClass(train.getSelectedClass()));
                        }
                    });

                    // PrettyTime turns the caching time into a relative phrase, such as "5 minutes
                    // ago", in the language saved in preferences.
                    String timeSinceLastCheck = new PrettyTime(getUserLocale() /* locale */)
                            .format(response.getTimeOfCaching());

                    // The relative phrase is appended to the "checked" string with a single space
                    // between them.
                    holder.lastCheckedView.setText(activity.getString(R.string.checked) + " "
                            + timeSinceLastCheck);
                    holder.lastCheckedView.setVisibility(View.VISIBLE);
                    holder.availabilityLayout.setVisibility(View.VISIBLE);
                    holder.sixDaysView.setVisibility(View.GONE);
                } else if (requestStatus.equals(RequestStatus.ERROR)) {
                    // Show plz try again
                    holder.availabilityView.setVisibility(View.GONE);
                    holder.predictionView.setVisibility(View.GONE);
                    holder.sixDaysView.setVisibility(View.GONE);
                    holder.lastCheckedView.setVisibility(View.GONE);
                    holder.availabilityProgress.setVisibility(View.GONE);
                    holder.loadingAvailabilityView.setVisibility(View.GONE);
                    // The same check view is reused for the error, with red text and a listener
                    // that sends the request again.
                    holder.checkAvailabilityView.setText(R.string.please_try_again);
                    holder.checkAvailabilityView
                            .setTextColor(activity.getResources().getColor(R.color.red));
                    holder.checkAvailabilityView.setVisibility(View.VISIBLE);
                    holder.checkAvailabilityView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markAvailabilityRequested(train);
                            holder.checkAvailabilityView.setVisibility(View.GONE);
                            holder.availabilityProgress.setVisibility(View.VISIBLE);
                            holder.loadingAvailabilityView.setVisibility(View.VISIBLE);
                            listener.onAvailabilityClicked(train, new ReservationClass(train.getSelectedClass()));
                        }
                    });
                } else if (requestStatus.equals(RequestStatus.REQUESTED)) {
                    // Show progress meter
                    holder.availabilityView.setVisibility(View.GONE);
                    // REQUESTED shows only the progress bar; the loading text view is left as an
                    // earlier bind or click set it.
                    holder.predictionView.setVisibility(View.GONE);
                    holder.lastCheckedView.setVisibility(View.GONE);
                    holder.sixDaysView.setVisibility(View.GONE);
                    holder.checkAvailabilityView.setVisibility(View.GONE);
                    holder.availabilityProgress.setVisibility(View.VISIBLE);
                    holder.availabilityLayout.setVisibility(View.VISIBLE);
                } else {
                    // 6-day link
                    holder.checkAvailabilityView.setVisibility(View.GONE);
                    // Any other status hides the request controls and shows the six-days link,
                    // whose click was set above. The seat calendar link is hidden even for trains
                    // that passed AppUtils.isEligibleTrain.
                    holder.availabilityProgress.setVisibility(View.GONE);
                    holder.loadingAvailabilityView.setVisibility(View.GONE);
                    holder.lastCheckedView.setVisibility(View.GONE);
                    holder.availabilityLayout.setVisibility(View.VISIBLE);
                    holder.sixDaysView.setVisibility(View.VISIBLE);
                    // availabilityView is not touched here, so a prediction-map result set in step
                    // 1 stays visible.
                    holder.seatCalendarView.setVisibility(View.GONE);
                }

                // Every status branch above ends with the area visible, including the null case
                // where it holds only the check link.
                holder.availabilityLayout.setVisibility(View.VISIBLE);
            } else {
                // With showAvailability true and no booking-server data, the whole availability
                // area and its links are hidden.
                holder.lastCheckedView.setVisibility(View.GONE);
                holder.sixDaysView.setVisibility(View.GONE);
                holder.availabilityLayout.setVisibility(View.GONE);
            }
        }

        // The days, duration and depart/arrive blocks all open the same train options as the
        // name/number block.
        holder.daysLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openTrainOptions(train);
            }
        });
        // The string must hold at least seven characters, since indices 0 through 6 are read
        // below.
        String daysStr = train.getBinDays();
        // Rotation is skipped when the train runs daily, since every rotation of "1111111" is the
        // same, and when getDay is 1, which would rotate by zero.
        if (!daysStr.equalsIgnoreCase("1111111") && train.getDay() != 1) {
            daysStr = AppUtils.rotateChars(daysStr.toCharArray(), train.getDay() - 1);
        }
        // day0View takes the last character and day1View through day6View take characters 0 to 5,
        // so the string is shown shifted by one place.
        holder.day0View.setTextColor(activity.getResources().getColor(dayColorRes(daysStr.charAt(6))));
        holder.day1View.setTextColor(activity.getResources().getColor(dayColorRes(daysStr.charAt(0))));
        holder.day2View.setTextColor(activity.getResources().getColor(dayColorRes(daysStr.charAt(1))));
        holder.day3View.setTextColor(activity.getResources().getColor(dayColorRes(daysStr.charAt(2))));
        holder.day4View.setTextColor(activity.getResources().getColor(dayColorRes(daysStr.charAt(3))));
        holder.day5View.setTextColor(activity.getResources().getColor(dayColorRes(daysStr.charAt(4))));
        holder.day6View.setTextColor(activity.getResources().getColor(dayColorRes(daysStr.charAt(5))));

        // Duration is in minutes: 605 gives 605 / 60 = 10 hours and 605 % 60 = 5 minutes, shown as
        // "10h 5m".
        long duration = train.getDuration();
        long hrs = duration / 60;
        long mins = duration % 60;
        holder.durationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openTrainOptions(train);
            }
        });
        holder.durationView.setText(hrs + "h " + mins + "m");

        holder.departArriveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openTrainOptions(train);
            }
        });
        // A trailing space separates each time from the station code in the next view.
        holder.departTimeView.setText(AppUtils.formatTime24(train.getDepDateWithTime()) + " ");
        holder.originCodeView.setText(train.getBoard());
        holder.arriveTimeView.setText(AppUtils.formatTime24(train.getArrDateWithTime()) + " ");
        holder.destinationCodeView.setText(train.getDeBoard());

        // The launcher gets today's date formatted day-month-year without leading zeros, not the
        // search date or quota; it is set again below when enabled.
        holder.bookOnIrctcView.setOnClickListener(new IrctcLauncher(activity, train.getBoard(),
                train.getDeBoard(), DateUtils.formatDate(DateUtils.now(), "d-M-yyyy"), train, train.getSelectedClass(),
                this.activity.getClass().getSimpleName(), "TrainResultList"));

        holder.bookOnCleartripView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class's bookable availability is asked first; once it is there, its first
                // bookable day is booked.
                ReservationClassDetail detail = bookableDetail(train);
                // A class with details but no bookable day ends in neither branch, so the tap does
                // nothing.
                TrainAvailability availability = detail == null ? null : firstBookable(detail);
                if (availability != null) {
                    listener.onBookTrain(train, availability.getDate(), detail);
                } else if (detail == null) {
                    // With no bookable details yet, the tap asks the listener for the selected
                    // class's availability.
                    listener.onAvailabilityClicked(train, new ReservationClass(train.getSelectedClass()));
                }
            }
        });

        // Both flags default to true when AppConfig has no value for them.
        if (AppConfig.getBoolean("irctcEnabled", true)) {
            holder.bookOnIrctcView.setOnClickListener(new IrctcLauncher(activity, train.getBoard(),
                    train.getDeBoard(), DateUtils.formatDate(DateUtils.now(), "d-M-yyyy"), train, train.getSelectedClass(),
                    this.activity.getClass().getSimpleName(), "TrainResultList"));
            holder.bookOnIrctcView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the view's space in the row.
            holder.bookOnIrctcView.setVisibility(View.INVISIBLE);
        }

        cleartripEnabled = AppConfig.getBoolean("cleartripEnabled", true);

        // This hides bookContainer even when the fare-class branch above made it visible.
        if (!cleartripEnabled) {
            holder.bookContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Called only for classes the train offers; after a tap, only the fare and availability views
     * are updated, not the rest of the row.
     */
    private void bindFareClassButton(Train train, final String fareClass,
            RadioButton fareClassButton, final TrainRowHolder holder) {
        fareClassButton.setVisibility(View.VISIBLE);
        // The train's selected class must be non-null here, and matching ignores case, so "sl"
        // checks the SL button.
        fareClassButton.setChecked(train.getSelectedClass().equalsIgnoreCase(fareClass));
        final Train trainFinal = train;
        fareClassButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored on the Train itself, so it survives recycling and the next
                // getView checks the same button.
                trainFinal.setSelectedClass(fareClass);
                setFareText(holder.classFareView, trainFinal, fareClass);
                // With showAvailability true, only the fare changes on a tap; the availability
                // area stays hidden.
                if (!showAvailability) {
                    bindAvailability(holder, trainFinal);
                }
            }
        });
    }

    /**
     * Blank text is shown when the train has no fare map, when the class is missing from it, or
     * when date holds "CK" or "TQ" in any case. Calling equalsIgnoreCase on the literal keeps a
     * null date from throwing.
     */
    private void setFareText(TextView classFareView, Train train, String fareClass) {
        if (train.getFares() != null && !"CK".equalsIgnoreCase(date) && !"TQ".equalsIgnoreCase(date)) {
            HashMap<String, Fare> fares = train.getFares();
            if (fares.containsKey(fareClass)) {
                Fare fare = fares.get(fareClass);
                // Base fare, railway, service and other charges are added first, with catering
                // added on the next line.
                int totalFare = fare.getBaseFare() + fare.getRailwayCharges()
                        + fare.getServiceCharge() + fare.getOtherCharges();
                totalFare += fare.getCateringCharges();
                // Rounds up to the next multiple of five: 1232 % 5 = 2, so 1232 + 3 = 1235, while
                // 1230 stays 1230.
                int fareNearestFive = totalFare % 5 == 0 ? totalFare : totalFare + (5 - totalFare
                        % 5);
                classFareView.setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol()
                        + String.valueOf(fareNearestFive));
            } else {
                classFareView.setText("");
            }
        } else {
            classFareView.setText("");
        }
    }

    private Locale getUserLocale() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The "language" preference is used as a bare language code, with "en" when it is unset.
        String localeStr = preferences.getString("language", "en");
        return new Locale(localeStr);
    }

    /**
     * Runs on a fare-class tap. A stored response for the new class is shown at once; any other
     * case sends a fresh request straight away.
     */
    private void bindAvailability(final TrainRowHolder holder, final Train train) {
        RequestStatus requestStatus = train.getAvailabilityStatusMap() == null ? null : train
                .getAvailabilityStatusMap().get(train.getSelectedClass() + "#" + date);

        // As in getView, a missing or ERROR status with a stored response counts as CACHED.
        if ((requestStatus == null || requestStatus.equals(RequestStatus.ERROR))
                && train.getTrainAvailabilityResponseMap() != null
                && train.getTrainAvailabilityResponseMap().containsKey(
                        train.getSelectedClass() + "|" + date)) {
            requestStatus = RequestStatus.CACHED;
        }

        // Calling equals on the constant keeps a null status from throwing.
        if (RequestStatus.CACHED.equals(requestStatus)) {
            TrainAvailabilityResponse response = train.getTrainAvailabilityResponseMap().get(
                    train.getSelectedClass() + "|" + date);
            holder.predictionView.setVisibility(View.VISIBLE);

            int color = activity.getResources().getColor(
                    predictionColor(response.getPrediction() / 100d, response.getSeatStatus()));

            if (response.getPrediction() > 0) {
                String prediction = activity.getString(R.string.confirm_chances);
                prediction = String.format(prediction,
                        AppUtils.getLikelihoodLabel(response.getPrediction() / 100.0));
                prediction = "(" + prediction + ")";
                holder.predictionView.setText(prediction);
                holder.predictionView.setTextColor(color);
            } else {
                holder.predictionView.setVisibility(View.GONE);
            }

            holder.availabilityView.setTextColor(color);

            String availabilityText = response.getSeatStatus();
            holder.availabilityView.setText(availabilityText);

            holder.checkAvailabilityView.setVisibility(View.GONE);
            holder.availabilityProgress.setVisibility(View.GONE);
            holder.loadingAvailabilityView.setVisibility(View.GONE);
            holder.availabilityView.setVisibility(View.VISIBLE);
            // The refresh tap here behaves like the one in getView: it marks REQUESTED, swaps the
            // result for progress and asks the listener.
            holder.lastCheckedView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    markAvailabilityRequested(train);
                    holder.availabilityView.setVisibility(View.GONE);
                    holder.predictionView.setVisibility(View.GONE);
                    holder.lastCheckedView.setVisibility(View.GONE);
                    holder.availabilityProgress.setVisibility(View.VISIBLE);
                    holder.loadingAvailabilityView.setVisibility(View.VISIBLE);
                    listener.onAvailabilityClicked(train, new ReservationClass(train.getSelectedClass()));
                }
            });

            String timeSinceLastCheck = new PrettyTime(getUserLocale() /* locale */).format(response
                    .getTimeOfCaching());

            holder.lastCheckedView.setText(activity.getString(R.string.checked) + " "
                    + timeSinceLastCheck);
            holder.lastCheckedView.setVisibility(View.VISIBLE);
            holder.availabilityLayout.setVisibility(View.VISIBLE);
            holder.sixDaysView.setVisibility(View.GONE);
        } else {
            holder.checkAvailabilityView.setVisibility(View.GONE);
            holder.availabilityView.setVisibility(View.GONE);
            holder.predictionView.setVisibility(View.GONE);
            holder.lastCheckedView.setVisibility(View.GONE);
            holder.sixDaysView.setVisibility(View.GONE);
            // This branch also covers REQUESTED and other statuses without a stored response, so a
            // tap while a request is pending sends another one.
            holder.availabilityProgress.setVisibility(View.VISIBLE);
            holder.loadingAvailabilityView.setVisibility(View.VISIBLE);
            // markAvailabilityRequested leaves an existing non-ERROR status in place, so a status
            // such as RESULT stays in the map even as progress is shown.
            markAvailabilityRequested(train);
            listener.onAvailabilityClicked(train, new ReservationClass(train.getSelectedClass()));
        }
    }

    /**
     * Adds REQUESTED under the "class#date" key when that key is absent or holds ERROR. Any other
     * existing entry is left as it is. A missing map is created and set back on the train, so
     * later lookups see it.
     */
    private void markAvailabilityRequested(Train train) {

        Map<String, RequestStatus> availabilityStatusMap = null;

        if (train.getAvailabilityStatusMap() != null) {
            availabilityStatusMap = train.getAvailabilityStatusMap();
        } else {
            availabilityStatusMap = new HashMap<String, RequestStatus>();
        }

        if (!availabilityStatusMap.containsKey(train.getSelectedClass() + "#" + date)
                || RequestStatus.ERROR.equals(
                        availabilityStatusMap.get(train.getSelectedClass() + "#" + date))) {
            availabilityStatusMap
                    .put(train.getSelectedClass() + "#" + date, RequestStatus.REQUESTED);
        }

        train.setAvailabilityStatusMap(availabilityStatusMap);
    }

    /**
     * The casts must match the view types in train_list_row, or binding fails here with a
     * ClassCastException.
     */
    private TrainRowHolder createViewHolder(View convertView) {
        TrainRowHolder holder = new TrainRowHolder();
        holder.trainNameNumberLayout = (LinearLayout) convertView
                .findViewById(R.id.ll_train_name_number);
        holder.ratingView = (TextView) convertView.findViewById(R.id.tv_train_rating);
        holder.numberView = (TextView) convertView.findViewById(R.id.tv_train_number);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_train_name);
        holder.fareClassGroup = (RadioGroup) convertView.findViewById(R.id.rg_fare_classes);
        holder.fare1AButton = (RadioButton) convertView.findViewById(R.id.rb_fare_class_1A);
        holder.fare2AButton = (RadioButton) convertView.findViewById(R.id.rb_fare_class_2A);
        holder.fare3AButton = (RadioButton) convertView.findViewById(R.id.rb_fare_class_3A);
        holder.fare3EButton = (RadioButton) convertView.findViewById(R.id.rb_fare_class_3E);
        holder.fareCcButton = (RadioButton) convertView.findViewById(R.id.rb_fare_class_CC);
        holder.fareFcButton = (RadioButton) convertView.findViewById(R.id.rb_fare_class_FC);
        holder.fareSlButton = (RadioButton) convertView.findViewById(R.id.rb_fare_class_SL);
        holder.fare2SButton = (RadioButton) convertView.findViewById(R.id.rb_fare_class_2S);

        holder.daysLayout = (LinearLayout) convertView.findViewById(R.id.ll_days);
        holder.day0View = (TextView) convertView.findViewById(R.id.tv_day_0);
        holder.day1View = (TextView) convertView.findViewById(R.id.tv_day_1);
        holder.day2View = (TextView) convertView.findViewById(R.id.tv_day_2);
        holder.day3View = (TextView) convertView.findViewById(R.id.tv_day_3);
        holder.day4View = (TextView) convertView.findViewById(R.id.tv_day_4);
        holder.day5View = (TextView) convertView.findViewById(R.id.tv_day_5);
        holder.day6View = (TextView) convertView.findViewById(R.id.tv_day_6);

        holder.availabilityLayout = (LinearLayout) convertView.findViewById(R.id.ll_availability);
        holder.checkAvailabilityView = (TextView) convertView
                .findViewById(R.id.tv_check_availability);
        holder.availabilityView = (TextView) convertView.findViewById(R.id.tv_availability);
        holder.predictionView = (TextView) convertView.findViewById(R.id.tv_prediction);
        holder.availabilityProgress = (ProgressBar) convertView.findViewById(R.id.pb_availability);
        holder.loadingAvailabilityView = (TextView) convertView
                .findViewById(R.id.tv_loading_availability);

        holder.durationLayout = (LinearLayout) convertView.findViewById(R.id.ll_duration);
        holder.durationView = (TextView) convertView.findViewById(R.id.tv_row_duration);

        holder.lastCheckedView = (TextView) convertView.findViewById(R.id.tv_last_checked_refresh);
        holder.sixDaysView = (TextView) convertView.findViewById(R.id.tv_six_days);
        holder.seatCalendarView = (TextView) convertView.findViewById(R.id.tv_seat_calendar);

        holder.departArriveLayout = (LinearLayout) convertView
                .findViewById(R.id.ll_dep_org_arr_dest);
        holder.departTimeView = (TextView) convertView.findViewById(R.id.tv_depart_time);
        holder.originCodeView = (TextView) convertView.findViewById(R.id.tv_origin_code);
        holder.arriveTimeView = (TextView) convertView.findViewById(R.id.tv_arrive_time);
        holder.destinationCodeView = (TextView) convertView.findViewById(R.id.tv_destination_code);

        holder.classFareView = (TextView) convertView.findViewById(R.id.tv_class_fare);
        holder.bookContainer = (LinearLayout) convertView.findViewById(R.id.ll_book_container);
        holder.bookOnCleartripView = (TextView) convertView.findViewById(R.id.tv_book_on_cleartrip);
        holder.bookOnIrctcView = (TextView) convertView.findViewById(R.id.tv_book_on_irctc);

        return holder;
    }

    /**
     * The value is only stored; rows pick it up on their next bind, so the caller must trigger a
     * rebind for shown rows to change.
     */
    public void setDate(String Date) {
        this.date = Date;
    }

    /**
     * Required before most row clicks, which call the listener without a null check.
     */
    public void setRowListener(TrainRowListener listener) {
        this.listener = listener;
    }

    /** The quota code is part of every availability map key, as the date was. */
    public void setQuota(Quota quota) {
        // A null quota stores null, and keys then end in "null".
        setDate(quota == null ? null : quota.getQuota());
    }

    /**
     * Null when the train has no booking-server data or no status for the selected class. The
     * lookup key is a new ReservationClass, so a match relies on that class's equals and hashCode.
     */
    private TrainAvailabilityData.Status bookableStatus(Train train) {
        TrainAvailabilityData data = train.getTrainAvailabilityData();
        return data == null ? null : data.getReservationClassToStatus().get(new ReservationClass(train.getSelectedClass()));
    }

    /**
     * Same lookup as bookableStatus, but in the detail map, so a status can exist while the detail
     * is still null.
     */
    private ReservationClassDetail bookableDetail(Train train) {
        TrainAvailabilityData data = train.getTrainAvailabilityData();
        return data == null ? null : data.getReservationClassToDetail().get(new ReservationClass(train.getSelectedClass()));
    }

    /**
     * Returns the first day marked bookable in list order, or null for an empty list or no
     * bookable day.
     */
    private static TrainAvailability firstBookable(ReservationClassDetail detail) {
        for (TrainAvailability availability : detail.getAvailabilities()) {
            if (availability.isBookable()) {
                return availability;
            }
        }
        return null;
    }

    /**
     * The selected class's availability from the booking server: progress while it loads, the
     * railway's status of the first day once it is there, or the server's message.
     */
    private void bindBookableAvailability(TrainRowHolder holder, Train train) {
        // Only called after bookableStatus returned non-null, so status can be read without a
        // check; detail may still be null.
        TrainAvailabilityData.Status status = bookableStatus(train);
        ReservationClassDetail detail = bookableDetail(train);
        // While loading, the progress bar and loading text are the only availability views shown.
        boolean loading = status.getType() == TrainAvailabilityData.Status.Type.LOADING;
        holder.predictionView.setVisibility(View.GONE);
        holder.lastCheckedView.setVisibility(View.GONE);
        holder.sixDaysView.setVisibility(View.GONE);
        holder.availabilityProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.loadingAvailabilityView.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.checkAvailabilityView.setVisibility(View.GONE);
        holder.availabilityView.setVisibility(View.GONE);
        // Success shows only the first day's status, coloured by seatStatusColor; success with no
        // detail or an empty list falls through to the message branch.
        if (status.getType() == TrainAvailabilityData.Status.Type.SUCCESS && detail != null
                && !detail.getAvailabilities().isEmpty()) {
            String seatStatus = detail.getAvailabilities().get(0).getStatus();
            holder.availabilityView.setText(seatStatus);
            holder.availabilityView.setTextColor(activity.getResources().getColor(seatStatusColor(seatStatus)));
            holder.availabilityView.setVisibility(View.VISIBLE);
        } else if (!loading) {
            // Any non-loading status that did not show a seat status shows its message in the
            // check view.
            holder.checkAvailabilityView.setText(status.getMessage());
            // The listener is cleared because a recycled row may still hold a request-sending
            // listener from the status-map path.
            holder.checkAvailabilityView.setOnClickListener(null);
            holder.checkAvailabilityView.setVisibility(View.VISIBLE);
        }
        // The area is always shown here, whether it holds progress, a status or a message.
        holder.availabilityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Views of one row, found once in createViewHolder and kept in the row's default tag for
     * reuse.
     */
    private static final class TrainRowHolder {
        LinearLayout trainNameNumberLayout;
        TextView ratingView;
        TextView numberView;
        TextView nameView;
        RadioGroup fareClassGroup;
        RadioButton fare1AButton;
        RadioButton fare2AButton;
        RadioButton fare3AButton;
        RadioButton fare3EButton;
        RadioButton fareCcButton;
        RadioButton fareFcButton;
        RadioButton fareSlButton;
        RadioButton fare2SButton;
        LinearLayout daysLayout;
        TextView day0View;
        TextView day1View;
        TextView day2View;
        TextView day3View;
        TextView day4View;
        TextView day5View;
        TextView day6View;
        LinearLayout availabilityLayout;
        TextView checkAvailabilityView;
        TextView availabilityView;
        TextView predictionView;
        TextView loadingAvailabilityView;
        ProgressBar availabilityProgress;
        LinearLayout durationLayout;
        TextView durationView;
        TextView lastCheckedView;
        TextView sixDaysView;
        TextView seatCalendarView;
        LinearLayout departArriveLayout;
        TextView departTimeView;
        TextView originCodeView;
        TextView arriveTimeView;
        TextView destinationCodeView;
        TextView classFareView;
        LinearLayout bookContainer;
        TextView bookOnCleartripView;
        TextView bookOnIrctcView;
    }

    /**
     * Callbacks for row actions. The seat calendar's is the only call guarded against a null
     * listener.
     */
    public static interface TrainRowListener {
        /**
         * Called from the name/number, days, duration and depart/arrive blocks of a row.
         */
        public void openTrainOptions(Train train);

        /**
         * Called after the row's status key is marked REQUESTED, carrying a new ReservationClass
         * for the selected class.
         */
        public void onAvailabilityClicked(Train train, ReservationClass reservationClass);

        /**
         * Called from the seat calendar link, guarded against a null listener, and from the
         * six-days link, which is not guarded.
         */
        public void openSeatCalendar(Train train);

        /**
         * Receives the first bookable day's date and the class detail it came from.
         */
        public void onBookTrain(Train train, Date date, ReservationClassDetail classDetail);
    }

    /**
     * Only the character '0' gives the not-running colour; any other character counts as a running
     * day.
     */
    private int dayColorRes(char day) {
        return day == '0' ? R.color.train_day_not_avl : R.color.train_day_avl;
    }

    /**
     * Thresholds are strict: 0.85 is green, exactly 0.8 is orange, 0.6 or below is red, and
     * exactly 0.0 uses the seat status colour instead.
     */
    private int predictionColor(double prediction, String status) {
        if (prediction == 0.0) {
            return seatStatusColor(status);
        } else if (prediction > 0.8) {
            return R.color.pnr_pred_green;
        } else if (prediction > 0.6) {
            return R.color.pnr_pred_orange;
        } else {
            return R.color.pnr_pred_red;
        }
    }

    /**
     * Plain substring tests, in order; status must be non-null.
     */
    private int seatStatusColor(String status) {
        // "NOT AVAILABLE" is tested before "AVAILABLE" because it contains that word. For example,
        // "RAC 12" gives the RAC colour, a "WL" status gives the waitlist colour, and text with
        // none of the words gives the default.
        if (status.indexOf("NOT AVAILABLE") >= 0) {
            return R.color.not_avl;
        } else if (status.indexOf("RAC") >= 0) {
            return R.color.rac;
        } else if (status.indexOf("WL") >= 0) {
            return R.color.wl;
        } else if (status.indexOf("AVAILABLE") >= 0) {
            return R.color.available;
        } else {
            return R.color.avl_color;
        }
    }

}
