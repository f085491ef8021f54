/*
 * Lets the user ask the fare's provider to email them about a booking, with an optional note
 * added. onCreate reads the booking confirmation arguments and fills in a trip summary: route,
 * dates, passenger counts, booking id, total and contact details. The submit button starts loader
 * 100, which POSTs the note in the background. onLoadFinished hides the loading indicator, then
 * either shows a success toast and closes the screen or shows a failure toast and stays. A loader
 * that survives recreation is picked up again in onCreate.
 */
package com.jalrono.sdk.flight.ui.booking;

import android.content.Context;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.sdk.flight.base.ui.LoadingIndicator;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.NetworkUtils;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.Provider;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;
import com.jalrono.sdk.flight.ui.booking.model.FlightBookingConfirmationArguments;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EmailProviderActivity extends BaseAppCompatActivity {

    public static final String TAG = EmailProviderActivity.class.getSimpleName();

    private Provider provider;
    private FlightSearchRequest searchRequest;
    private FlightBookingConfirmationArguments arguments;
    private EditText additionalDetailInput;
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifl_activity_email_provider);

        additionalDetailInput = (EditText) findViewById(R.id.et_additional_detail);
        submitButton = (Button) findViewById(R.id.btn_submit);

        // The arguments extra is required, because every following step dereferences it.
        arguments = (FlightBookingConfirmationArguments) getIntent().getSerializableExtra("KEY_ARGUMENTS");
        provider = arguments.getFare().getProvider();
        searchRequest = arguments.getSearchResponse().getRequest();

        getSupportActionBar().setTitle("Email " + provider.getName());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When there is no connection, a toast is shown and no request is started.
                if (!NetworkUtils.isConnected(EmailProviderActivity.this)) {
                    CommonUtils.showNoInternetToast(EmailProviderActivity.this);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_BOOKING_ID", arguments.getItinerary().getBookingId());
                    bundle.putInt("KEY_PROVIDER_ID", provider.getId());
                    bundle.putString("KEY_ADDITIONAL_DETAIL", additionalDetailInput.getText().toString());

                    // restartLoader throws away any earlier loader 100 and builds a new one from
                    // this bundle. forceLoad is needed because AsyncTaskLoader does not start its
                    // background work by default.
                    getSupportLoaderManager().restartLoader(100, bundle, loaderCallbacks).forceLoad();
                }
            }
        });

        // A loader that is still present after recreation means a request was started before. The
        // indicator is shown again, because only onCreateLoader shows it otherwise. initLoader
        // reuses the existing loader, so its null bundle is never read, and it reattaches the
        // callbacks to this instance.
        if (getSupportLoaderManager().getLoader(100) != null) {
            LoadingIndicator.show(EmailProviderActivity.this);
            getSupportLoaderManager().initLoader(100, null, loaderCallbacks);
        }

        ((TextView)findViewById(R.id.tv_provider_text)).setText(getString(R.string.ifl_booking_provider_text, provider.getName()));
        ((TextView)findViewById(R.id.tv_flight_from)).setText(searchRequest.getDepartAirport().getCode());
        ((TextView)findViewById(R.id.tv_flight_to)).setText(searchRequest.getArriveAirport().getCode());
        TextView flightDatesTextView = (TextView)findViewById(R.id.tv_flight_dates);
        ImageView flightTypeImageView = (ImageView)findViewById(R.id.iv_flight_type);

        // A return search shows both dates, for example "5 Mar - 12 Mar". A one-way search shows
        // only the departure date. The English locale fixes the month names.
        if (searchRequest.isReturnSearch()) {
            flightDatesTextView.setText(new SimpleDateFormat("d MMM", Locale.ENGLISH).format(searchRequest.getDepartDate()) +
                    " - " + new SimpleDateFormat("d MMM", Locale.ENGLISH).format(searchRequest.getReturnDate()));
            flightTypeImageView.setImageResource(R.drawable.ifl_ic_ixibook_round_trip);
        } else {
            flightDatesTextView.setText(new SimpleDateFormat("d MMM", Locale.ENGLISH).format(searchRequest.getDepartDate()));
            flightTypeImageView.setImageResource(R.drawable.ifl_ic_ixibook_one_way_trip);
        }

        StringBuilder paxBuilder = new StringBuilder();
        if (searchRequest.getAdultCount() > 0) {
            // The limits are 1 and the next double above 1. A count of exactly 1 picks the
            // singular string and any larger count picks the plural. For example, 2 adults and 1
            // child give "2 <adults>, 1 <child>".
            double[] limitsAdult = new double[] {1, ChoiceFormat.nextDouble(1)};
            String[] formatsAdult = new String[] {
                    getString(R.string.ifl_adult),
                    getString(R.string.ifl_adults)
            };
            ChoiceFormat formatChoice = new ChoiceFormat(limitsAdult, formatsAdult);
            String adultsText = formatChoice.format(searchRequest.getAdultCount());
            paxBuilder.append(searchRequest.getAdultCount()).append(" " + adultsText);
        }

        // Child and infant parts are each prefixed with ", " and appended after the adult part.
        if (searchRequest.getChildCount() > 0) {
            double[] limitsChild = new double[] {1, ChoiceFormat.nextDouble(1)};
            String[] formatsChild = new String[] {
                    getString(R.string.ifl_child),
                    getString(R.string.ifl_children)
            };
            ChoiceFormat formatChoice = new ChoiceFormat(limitsChild, formatsChild);
            String childText = formatChoice.format(searchRequest.getChildCount());
            paxBuilder.append(", ").append(searchRequest.getChildCount()).append(" " + childText);
        }

        if (searchRequest.getInfantCount() > 0) {
            double[] limitsInfant = new double[] {1, ChoiceFormat.nextDouble(1)};
            String[] formatsInfant = new String[] {
                    getString(R.string.ifl_infant),
                    getString(R.string.ifl_infants)
            };
            ChoiceFormat formatChoice = new ChoiceFormat(limitsInfant, formatsInfant);
            String infantText = formatChoice.format(searchRequest.getInfantCount());
            paxBuilder.append(", ").append(searchRequest.getInfantCount()).append(" " + infantText);
        }

        ((TextView)findViewById(R.id.tv_flight_pax_details)).setText(paxBuilder.toString());

        ((TextView)findViewById(R.id.tv_trip_id)).setText(arguments.getItinerary().getBookingId());
        ((TextView)findViewById(R.id.tv_total_payment)).setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + (int) arguments.getTotalAmount());

        ((TextView)findViewById(R.id.tv_user_email)).setText(arguments.getContactEmail());
        ((TextView)findViewById(R.id.tv_user_mobile)).setText(arguments.getContactPhone());
    }

    /**
     * These callbacks serve both the submit button's restartLoader and the initLoader that
     * reattaches after recreation.
     */
    LoaderManager.LoaderCallbacks<Boolean> loaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {

        @Override
        public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
            // The indicator is shown here, so any newly created loader shows it before the request
            // runs.
            LoadingIndicator.show(EmailProviderActivity.this);
            return new BookingEmailLoader(EmailProviderActivity.this, bundle.getString("KEY_BOOKING_ID"),
                bundle.getInt("KEY_PROVIDER_ID"), bundle.getString("KEY_ADDITIONAL_DETAIL"));
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
            LoadingIndicator.hide(EmailProviderActivity.this);
            // On success the activity finishes after the toast. On failure it stays open so the
            // user can submit again.
            if (result) {
                Toast.makeText(EmailProviderActivity.this,
                        getString(R.string.ifl_email_success, provider.getName()), Toast.LENGTH_LONG).show();
                EmailProviderActivity.this.finish();
            } else {
                Toast.makeText(EmailProviderActivity.this,
                        getString(R.string.ifl_email_failure), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    /**
     * Declared static, so the loader holds no implicit reference to the activity that started it.
     */
    private static final class BookingEmailLoader extends androidx.loader.content.AsyncTaskLoader<Boolean> {

        private String bookingId;
        private int providerId;
        private String additionalDetail;

        @Override
        public Boolean loadInBackground() {
            return requestEmail();
        }

        public BookingEmailLoader(Context context, String bookingId, int providerId, String additionalDetail) {
            super(context);
            this.bookingId = bookingId;
            this.providerId = providerId;
            this.additionalDetail = additionalDetail;
        }

        /**
         * Builds the email URL from the booking and provider ids and POSTs the note as the body.
         * The result is true only when a response comes back and is successful. A null or
         * unsuccessful response, or an IOException, gives false.
         */
        private Boolean requestEmail() {
            boolean success = false;

            String url = FlightUrlBuilder.buildBookingEmailUrl(bookingId, providerId);

            try {
                Response response = NetworkClient.getInstance().request(Response.class, url, NetworkClient.Method.POST, additionalDetail);

                CommonUtils.logResponse(response);

                if (null != response && response.isSuccessful()) {
                    success = true;
                } else {
                    success = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return success;
        }

    }

}
