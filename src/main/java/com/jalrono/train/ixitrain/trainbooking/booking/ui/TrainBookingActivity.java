package com.jalrono.train.ixitrain.trainbooking.booking.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClassDetail;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.booking.model.BoardingStation;
import com.jalrono.train.ixitrain.trainbooking.booking.model.Passenger;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBoardingStationRequest;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBoardingStationResponse;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingActivityParams;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainInfo;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookRequest;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;
import com.jalrono.train.ixitrain.util.TrainSessionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The booking form: the train, day, quota and class picked, the boarding station, the passengers
 * and the contact details. Continue sends the pre-book request and opens the review screen with
 * the server's answer.
 */
public class TrainBookingActivity extends BaseAppCompatActivity {

    public static final int DEFAULT_MAX_PASSENGERS = 6;

    private TrainBookingActivityParams params;

    private Spinner boardingStationSpinner;

    private LinearLayout passengersLayout;

    private EditText mobileInput;

    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_booking);
        params = (TrainBookingActivityParams) getIntent().getSerializableExtra("KEY_ACTIVITY_PARAMS");
        getSupportActionBar().setTitle(R.string.train_booking_title);

        TrainInfo trainInfo = params.getTrainInfo();
        ReservationClassDetail classDetail = params.getReservationClassDetail();
        ((TextView) findViewById(R.id.tv_train_info)).setText(trainInfo.getTrainNumber() + " " + trainInfo.getTrainName());
        ((TextView) findViewById(R.id.tv_journey_info)).setText(getString(R.string.train_booking_journey,
                DateUtils.formatDate(params.getTravelDate(), "EEE, dd MMM"), classDetail.getReservationClass().getCode(),
                params.getQuota().getAbbrev()));
        if (!classDetail.getAvailabilities().isEmpty()) {
            ((TextView) findViewById(R.id.tv_availability)).setText(classDetail.getAvailabilities().get(0).getStatus());
        }

        boardingStationSpinner = findViewById(R.id.sp_boarding_station);
        passengersLayout = findViewById(R.id.ll_passengers);
        mobileInput = findViewById(R.id.et_mobile);
        emailInput = findViewById(R.id.et_email);
        mobileInput.setText(IxiAuth.getInstance().getMobileNumber());
        emailInput.setText(IxiAuth.getInstance().getEmail());

        addPassengerRow();
        findViewById(R.id.btn_add_passenger).setOnClickListener(v -> {
            if (passengersLayout.getChildCount() < maxPassengers()) {
                addPassengerRow();
            } else {
                Toast.makeText(this, getString(R.string.train_booking_max_passengers, maxPassengers()), Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.btn_book).setOnClickListener(v -> preBook());

        new BoardingStationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private int maxPassengers() {
        if (params.getBookingFormConfig() != null && params.getBookingFormConfig().getMaxPassengers() > 0) {
            return params.getBookingFormConfig().getMaxPassengers();
        }
        return DEFAULT_MAX_PASSENGERS;
    }

    private void addPassengerRow() {
        final View row = LayoutInflater.from(this).inflate(R.layout.row_booking_passenger, passengersLayout, false);
        row.findViewById(R.id.btn_remove_passenger).setOnClickListener(v -> {
            if (passengersLayout.getChildCount() > 1) {
                passengersLayout.removeView(row);
            }
        });
        passengersLayout.addView(row);
    }

    /** The passengers typed in, or null after marking the first field that is wrong. */
    private List<Passenger> readPassengers() {
        List<Passenger> passengers = new ArrayList<>();
        for (int i = 0; i < passengersLayout.getChildCount(); i++) {
            View row = passengersLayout.getChildAt(i);
            EditText nameInput = row.findViewById(R.id.et_passenger_name);
            EditText ageInput = row.findViewById(R.id.et_passenger_age);
            String name = nameInput.getText().toString().trim();
            if (name.length() < 3 || !name.matches("[A-Za-z .]+")) {
                nameInput.setError(getString(R.string.train_booking_invalid_name));
                nameInput.requestFocus();
                return null;
            }
            int age;
            try {
                age = Integer.parseInt(ageInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                age = -1;
            }
            if (age < 1 || age > 125) {
                ageInput.setError(getString(R.string.train_booking_invalid_age));
                ageInput.requestFocus();
                return null;
            }
            int genderId = ((RadioGroup) row.findViewById(R.id.rg_passenger_gender)).getCheckedRadioButtonId();
            Passenger.Gender gender = genderId == R.id.rb_female ? Passenger.Gender.FEMALE
                    : genderId == R.id.rb_transgender ? Passenger.Gender.TRANSGENDER : Passenger.Gender.MALE;
            passengers.add(new Passenger(name, age, gender));
        }
        return passengers;
    }

    private void preBook() {
        List<Passenger> passengers = readPassengers();
        if (passengers == null) {
            return;
        }
        String mobile = mobileInput.getText().toString().trim();
        if (!mobile.matches("[6-9][0-9]{9}")) {
            mobileInput.setError(getString(R.string.train_booking_invalid_mobile));
            return;
        }
        String email = emailInput.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(R.string.train_booking_invalid_email));
            return;
        }
        BoardingStation boardingStation = (BoardingStation) boardingStationSpinner.getSelectedItem();
        if (boardingStation == null) {
            Toast.makeText(this, R.string.train_booking_no_boarding_station, Toast.LENGTH_SHORT).show();
            new BoardingStationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        TrainPreBookRequest.Builder builder = new TrainPreBookRequest.Builder();
        builder.travelDate = params.getTravelDate();
        builder.quota = params.getQuota();
        builder.loginId = TrainSessionUtils.getUserId(this);
        builder.reservationClassDetail = params.getReservationClassDetail();
        builder.mobileNumber = mobile;
        builder.email = email;
        builder.passengers = passengers;
        builder.boardingStation = boardingStation;
        builder.trainInfo = params.getTrainInfo();
        ProgressDialogHelper.show(this);
        new PreBookTask(builder.build()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onPreBooked(TrainPreBookResponse response) {
        Intent intent = new Intent(this, TrainBookingConfirmationActivity.class);
        intent.putExtra("KEY_TRAIN_PRE_BOOK_RESPONSE", response);
        startActivity(intent);
    }

    /** The stations where the train can be boarded, the search's origin first. */
    private final class BoardingStationsTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... voids) {
            TrainBoardingStationRequest.Builder builder = new TrainBoardingStationRequest.Builder();
            builder.trainCode = params.getTrainInfo().getTrainNumber();
            builder.srcCode = params.getTrainInfo().getOriginCode();
            builder.destCode = params.getTrainInfo().getDestinationCode();
            builder.reservationClass = params.getReservationClassDetail().getReservationClass();
            builder.travelDate = params.getTravelDate();
            try {
                return BookingApi.post("/trains/v1/booking/boarding-stations", builder.build().toJsonObject(),
                        TrainBoardingStationResponse.class);
            } catch (ResultException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (isFinishing()) {
                return;
            }
            if (result instanceof ResultException) {
                Toast.makeText(TrainBookingActivity.this, ((ResultException) result).getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            boardingStationSpinner.setAdapter(new ArrayAdapter<>(TrainBookingActivity.this,
                    android.R.layout.simple_spinner_dropdown_item,
                    ((TrainBoardingStationResponse) result).getBoardingStations()));
        }
    }

    private final class PreBookTask extends AsyncTask<Void, Void, Object> {

        private final TrainPreBookRequest request;

        PreBookTask(TrainPreBookRequest request) {
            this.request = request;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                return BookingApi.post("/trains/v1/booking/pre-book", request.toJsonObject(), TrainPreBookResponse.class);
            } catch (ResultException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            ProgressDialogHelper.hide(TrainBookingActivity.this);
            if (result instanceof ResultException) {
                Toast.makeText(TrainBookingActivity.this, ((ResultException) result).getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            TrainPreBookResponse response = (TrainPreBookResponse) result;
            // The review screen and the payment read the stations, train and passengers from the request.
            response.setTrainPreBookRequest(request);
            onPreBooked(response);
        }
    }
}
