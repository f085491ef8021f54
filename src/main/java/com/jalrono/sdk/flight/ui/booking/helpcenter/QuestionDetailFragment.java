/*
 * Shows one help-center question for a booking: its header, body, optional more-info link and up
 * to two action buttons built from its tags, plus the flight's route and departure date.
 * newInstance packs the question, provider info and itinerary into the argument bundle, and
 * onCreate reads them back into fields. onCreateView inflates the layout and passes it to
 * bindViews, which fills content only when an itinerary is present. Each button tap goes through
 * handleTag, which uses the provider info to open a page, start an email, dial a number or open
 * the current segment's check-in URL.
 */
package com.jalrono.sdk.flight.ui.booking.helpcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.ProviderInfo;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.Question;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.ui.FlightResources;

import java.text.SimpleDateFormat;
import java.util.List;

public class QuestionDetailFragment extends Fragment {

    public static final String simpleName = QuestionDetailFragment.class.getSimpleName();
    public static final String canonicalName = QuestionDetailFragment.class.getCanonicalName();
    /**
     * Set from the arguments in onCreate; may stay null if no arguments were given, which every
     * reader checks except the click handlers.
     */
    private Question question;
    private TextView titleView, contentView;
    private LinearLayout bottomContainer;
    private TextView moreInfoView;
    private ProviderInfo providerInfo;
    private TextView departureCodeView;
    private TextView destinationCodeView;
    private TextView tripTimeView;
    private Itinerary itinerary;

    /**
     * The three values travel through the Bundle as Serializable, so they must be Serializable and
     * survive fragment re-creation; the keys must match those read in onCreate.
     */
    public static QuestionDetailFragment newInstance(Question question, ProviderInfo providerInfo, Itinerary itinerary) {
        QuestionDetailFragment fragment = new QuestionDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_QUESTION", question);
        args.putSerializable("KEY_PROVIDER_INFO", providerInfo);
        args.putSerializable("KEY_ITINERARY", itinerary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null, and bindViews then leaves the inflated
        // layout unfilled.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("KEY_QUESTION");
            providerInfo = (ProviderInfo) getArguments().getSerializable("KEY_PROVIDER_INFO");
            itinerary = ((Itinerary) getArguments().getSerializable("KEY_ITINERARY"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(FlightResources.Layout.ifl_fragment_decision_tree_detail, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Runs once per inflated view from bindViews, after the view fields are bound. The more-info
     * link is only made visible here, so it stays in its layout state when the question has no
     * more-info text.
     */
    private void populateViews() {
        if (question != null) {
            titleView.setText(question.getHeader());
            contentView.setText(question.getContent());
            if (StringUtils.isNotNullOrEmpty(question.getMoreInfo())) {
                moreInfoView.setVisibility(View.VISIBLE);
                moreInfoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(question.getMoreInfo());
                    }
                });
            }
        }

        List<Question.TAGS> tags = question != null ? question.getTags() : null;
        if (tags != null && !tags.isEmpty()) {
            // At most two tag buttons are shown
            for (int index = 0; index < tags.size() && index != 2; index++) {
                final Question.TAGS tag = tags.get(index);
                // A WEB_CHECKIN tag gets a button only when a check-in URL exists now; other tags
                // always get one, even if the provider lacks the matching link, in which case
                // handleTag does nothing.
                if (tag != Question.TAGS.WEB_CHECKIN || (tag == Question.TAGS.WEB_CHECKIN && isWebCheckinAvailable())) {
                    bottomContainer.setVisibility(View.VISIBLE);
                    TextView tagView = createTagView();
                    tagView.setText(tag.getValue().toUpperCase());
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleTag(tag);
                        }
                    });
                    bottomContainer.addView(tagView);
                }
            }
        }
    }

    /**
     * True only for an active booking-type flight itinerary whose current trip segment has a
     * non-blank check-in URL; any other itinerary type, including null, gives false.
     */
    private boolean isWebCheckinAvailable() {
        if (itinerary instanceof FlightItinerary) {
            FlightItinerary flightItinerary = (FlightItinerary) this.itinerary;
            FlightSegment flightSegment = flightItinerary.getCurrentTripSegment();
            if (flightItinerary != null && flightItinerary.getType() == FlightItinerary.Type.BOOKING &&
                    flightItinerary.isActive() && flightSegment != null &&
                    StringUtils.isNotBlank(flightSegment.getCheckinUrl())) {
                return true;
            }
        }
        return false;
    }

    private TextView createTagView() {
        TextView tagView;
        tagView = new TextView(getActivity());
        // MATCH_PARENT width with weight 1 splits the container evenly between the one or two
        // buttons; the 1-pixel left margin leaves a thin gap showing the container background.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(1, 0, 0, 0);
        tagView.setLayoutParams(params);
        tagView.setTextColor(getActivity().getResources().getColor(FlightResources.Color.ifl_white));
        tagView.setGravity(Gravity.CENTER);
        // The single-argument setTextSize interprets 16 as scaled pixels.
        tagView.setTextSize(16f);
        tagView.setBackgroundColor(getAccentColor());
        return tagView;
    }

    /**
     * Reads colorAccent from the activity's theme, falling back to 0 (fully transparent) when the
     * attribute is not resolved. The TypedArray is recycled because it is a shared, pooled object.
     */
    private int getAccentColor() {
        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = getActivity().obtainStyledAttributes(typedValue.data, new int[]{FlightResources.Attr.colorAccent});
        final int accentColor = typedArray.getColor(0, 0);
        typedArray.recycle();
        return accentColor;
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(FlightResources.Id.tv_question_title);
        contentView = (TextView) view.findViewById(FlightResources.Id.tv_question_content);
        bottomContainer = (LinearLayout) view.findViewById(FlightResources.Id.ll_bottom_container);
        moreInfoView = (TextView) view.findViewById(FlightResources.Id.tv_more_info);
        departureCodeView = (TextView) view.findViewById(FlightResources.Id.tv_departure_airport_code);
        destinationCodeView = (TextView) view.findViewById(FlightResources.Id.tv_destination_airport_code);
        tripTimeView = (TextView) view.findViewById(FlightResources.Id.tv_trip_time);

        // Flight details and question content are both gated on the itinerary, so a question
        // passed without an itinerary is not displayed.
        if (itinerary != null) {
            showFlightDetails();
            populateViews();
        }
    }

    /**
     * Conditions are checked again at tap time and only the first matching branch runs; a null
     * providerInfo makes every tap a no-op.
     */
    private void handleTag(Question.TAGS tag) {
        if (providerInfo != null) {
            if (tag == Question.TAGS.MANAGE_BOOKING && StringUtils.isNotNullOrEmpty(providerInfo.getManageBooking())) {
                openUrl(providerInfo.getManageBooking());
            } else if (tag == Question.TAGS.WEBSITE && StringUtils.isNotNullOrEmpty(providerInfo.getWebsite())) {
                openUrl(providerInfo.getWebsite());
            } else if (tag == Question.TAGS.WEB_CHECKIN && isWebCheckinAvailable()) {
                openWebCheckin((FlightItinerary) itinerary);
            } else if (tag == Question.TAGS.EMAIL && StringUtils.isNotNullOrEmpty((providerInfo.getEmail()))) {
                sendEmail(providerInfo.getEmail());
            } else if (tag == Question.TAGS.CONTACT && StringUtils.isNotNullOrEmpty(providerInfo.getProviderContact())) {
                showPhoneChooser();
            }
        }
    }

    private void showPhoneChooser() {
        // split never returns null. "111,222" yields two entries and opens a chooser; "111" yields
        // one and is dialled directly. Entries are not trimmed, so "111, 222" passes " 222" with
        // its leading space.
        final String[] numbers = providerInfo.getProviderContact().split(",");
        if (numbers != null && numbers.length > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), FlightResources.Style.AppCompatAlertDialogStyle);
            builder.setTitle("Choose Number");
            builder.setItems(numbers, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommonUtils.dialNumber(getActivity(), numbers[which]);
                }
            });
            builder.show();
        } else {
            CommonUtils.dialNumber(getActivity(), providerInfo.getProviderContact());
        }
    }

    /**
     * Hands the URI to whichever app handles ACTION_VIEW for it, typically a browser for http
     * links.
     */
    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Any exception from startActivity, such as no app handling mailto, is caught and dropped, so
     * the tap then has no visible effect.
     */
    public void sendEmail(String email) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + email));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Route is the first onward segment's departure code to the last one's arrival code: with
     * three segments, size is 3 and index 2 supplies the destination. An empty segment list
     * throws, is caught and logged, leaving the views as inflated. The date uses the device's
     * default locale for the month name.
     */
    private void showFlightDetails() {
        try {
            if (itinerary instanceof FlightItinerary) {
                FlightItinerary flightItinerary = (FlightItinerary) itinerary;
                departureCodeView.setText(flightItinerary.getOnwardSegments().get(0).getDepartAirportCode());
                int size = flightItinerary.getOnwardSegments().size();
                destinationCodeView.setText(flightItinerary.getOnwardSegments().get(size - 1).getArriveAirportCode());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
                tripTimeView.setText(simpleDateFormat.format(flightItinerary.getOnwardSegments().get(0).getScheduledDeparture()));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens the check-in URL of the segment the itinerary reports as current, and does nothing
     * when there is no such segment or it has no URL.
     */
    public void openWebCheckin(FlightItinerary flightItinerary) {
        FlightSegment currentActiveFlightSegment = flightItinerary.getCurrentTripSegment();
        if (currentActiveFlightSegment != null && StringUtils.isNotNullOrEmpty(currentActiveFlightSegment.getCheckinUrl())) {
            openUrl(currentActiveFlightSegment.getCheckinUrl());
        }
    }

}
