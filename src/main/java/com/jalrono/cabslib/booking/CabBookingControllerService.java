/*
 * Runs cab booking and cancellation as background work inside an Android service that clients bind
 * to through LocalBinder and use by registering callbacks. bookCab and cancelCab only send intents
 * back to the service, and onStartCommand turns each BOOK or CANCEL intent into a BookTask or
 * CancelTask. A booking either goes straight through a provider from CabProviderFactory and is
 * then reported to the backend, or it is posted to the backend book URL. A booking that must wait
 * starts a PollTask, which re-fetches the status every five seconds. Results reach clients only
 * through the two callback fields, which onUnbind clears, and confirmed or cancelled bookings
 * update the saved active booking through BookingUtils.
 */
package com.jalrono.cabslib.booking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.cabslib.booking.models.BookCabRequest;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.CabBookingStatus;
import com.jalrono.cabslib.booking.models.CancelCabRequest;
import com.jalrono.cabslib.booking.models.CancelCabResponse;
import com.jalrono.cabslib.booking.util.BookingUtils;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.common.helpers.AnalyticsTracker;
import com.jalrono.cabslib.common.helpers.CabUtils;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.cabslib.search.CabProviderFactory;
import com.jalrono.cabslib.search.CabJsonParser;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.utils.ClientIdentifier;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to book a cab.
 * This service will keep polling for the booking result and send the result after the results are ready
 * Clients will set the {@link com.jalrono.cabslib.booking.CabBookingControllerService.BookingCallback} and
 * will get a call back once the booking result is ready.
 */
public class CabBookingControllerService extends Service {

    public static final String TAG = CabBookingControllerService.class.getSimpleName();

    /**
     * Every method is called on the main thread, because the tasks invoke it only from
     * onPreExecute, onProgressUpdate and onPostExecute; a call is skipped entirely when no
     * callback is set.
     */
    public static interface BookingCallback {

        /**
         * Called when booking is started
         */
        void onBookingStarted();

        /**
         * Receives one update before the first status fetch and one after each fetch that keeps
         * waiting; PollTask derives the percent from the round count.
         */
        void onProgress(BookingProgress progress);

        /**
         * Called when booking is confirmed.
         */
        void onBookingConfirmed(Booking booking);

        /**
         * Called once when polling begins, with the booking returned by the book request and a
         * fixed waiting text.
         */
        void onBookingWaiting(Booking booking, String bookingInfo);

        /**
         *
         * @param error
         *      This'll get called with null for unknown errors
         */
        void onBookingFailed(CabBookingStatus error);

        /**
         * Reached only from the book request itself, when the returned booking is not waiting, is
         * not handled as confirmed and has status SURGE_PRICING.
         */
        void onSurgePricing(Booking booking);

        /**
         * Reached only after polling, when the final booking is not active and has status
         * REJECTED.
         */
        void onBookingRejected(Booking booking);
    }

    /**
     * Receives the outcome of a CANCEL intent and, like BookingCallback, runs on the main thread.
     */
    public static interface CancelCallback {

        /**
         * Called before any network work for the cancellation starts.
         */
        void onCancelStarted();

        /**
         * Also receives replies whose error flag is set, so implementations must check isError
         * themselves; only a missing result or an AuthError goes to onCancelFailed.
         */
        void onCancelled(CancelCabResponse cabResponse);

        /**
         * Called when booking cancellation failed.
         * @param error
         *      This'll get called with null for unknown errors
         */
        void onCancelFailed(AuthError error);
    }

    /**
     * Call back to notify booking status.
     */
    private BookingCallback bookingCallback;

    /**
     * Cleared together with bookingCallback in onUnbind, so a cancellation that finishes after the
     * last client unbinds is dropped without a callback.
     */
    private CancelCallback cancelCallback;

    /**
     * Replaced on every BOOK intent; an earlier task keeps running and reports to the same
     * callback field.
     */
    private BookTask bookTask;

    /**
     * Held so that a CANCEL intent can stop a poll still in progress; it is set only when a
     * booking comes back waiting while a callback is attached.
     */
    private PollTask pollTask;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder, but getService hands back this same instance, so
        // callbacks set through it are shared by every client.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions are compared case-insensitively; any other action, or a null intent, does
        // nothing.
        if(intent!=null) {
            if("BOOK".equalsIgnoreCase(intent.getAction())) {
                bookTask = new BookTask((BookCabRequest) intent.getSerializableExtra("BOOK_REQUEST"));
                bookTask.execute();
            } else if("CANCEL".equalsIgnoreCase(intent.getAction())) {
                // The poll is cancelled with interruption before the cancel request runs, and a
                // cancelled AsyncTask calls onCancelled instead of onPostExecute, so no booking
                // result follows the cancellation. Because execute() runs tasks one after another
                // on newer platform versions, a poll left running would also hold the CancelTask
                // back.
                if (pollTask != null
                    && (pollTask.getStatus() == AsyncTask.Status.PENDING || pollTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    pollTask.cancel(true);
                }
                new CancelTask((CancelCabRequest) intent.getSerializableExtra("CANCEL_REQUEST")).execute();
            }
        }
        // With START_NOT_STICKY a killed service is not recreated to redo a book or cancel
        // request, so work in flight is lost.
        return START_NOT_STICKY;
    }

    public final class LocalBinder extends Binder {
        public CabBookingControllerService getService() {
            return CabBookingControllerService.this;
        }
    }

    /**
     * Set the booking callback.
     */
    public void setBookingCallback(BookingCallback callback) {
        // Tasks read this field at each step rather than capturing it, so a callback set or
        // replaced while a task runs receives the remaining calls.
        bookingCallback = callback;
    }

    public void setCancelCallback(CancelCallback callback) {
        // Follows the same rule as the booking callback: running CancelTasks read the field when
        // they reach each step.
        cancelCallback = callback;
    }

    /**
     * Book cab for the pass request.
     * This will execute in background and return immediately.
     */
    public void bookCab(BookCabRequest bookCabRequest) {
        // The request is routed through startService rather than run directly, so the service
        // stays started while the BookTask runs even if clients unbind. The request must be
        // Serializable to travel as an extra.
        Intent intent = new Intent(this, CabBookingControllerService.class);
        intent.setAction("BOOK");
        intent.putExtra("BOOK_REQUEST", bookCabRequest);
        startService(intent);
    }

    /**
     * Cancel an active booking.
     */
    public void cancelCab(CancelCabRequest cancelCabRequest) {
        // Takes the same route as bookCab, with the CANCEL action picked up in onStartCommand.
        Intent intent = new Intent(this, CabBookingControllerService.class);
        intent.setAction("CANCEL");
        intent.putExtra("CANCEL_REQUEST", cancelCabRequest);
        startService(intent);
    }

    /**
     * Reports a booking made directly with a provider to the backend booking URL. It returns the
     * same booking object when the post yields any non-null body, and null on a null body, a
     * JSONException or an IOException, which BookTask then treats as a failed booking.
     */
    private Booking submitBooking(Booking booking) {

        String url = CabUrls.getBookingUrl();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bookingId", booking.getBookingId());
            jsonObject.put("providerId", booking.getProviderId());
            jsonObject.put("email", booking.getEmail());
            jsonObject.put("mobile", booking.getMobile());

            // Optional text fields are sent only when non-empty, so a null or empty value leaves
            // the key out rather than sending a blank.
            if(StringUtils.isNotEmpty(booking.getCallId())) {
                jsonObject.put("callId", booking.getCallId());
            }

            if(StringUtils.isNotEmpty(booking.getMessage())) {
                jsonObject.put("message", booking.getMessage());
            }
            jsonObject.put("error", booking.isError());
            jsonObject.put("bookingConfirmed", booking.isBookingConfirmed());

            if(StringUtils.isNotEmpty(booking.getDriverName())) {
                jsonObject.put("driverName", booking.getDriverName());
            }

            if(StringUtils.isNotEmpty(booking.getCabNumber())) {
                jsonObject.put("cabNumber", booking.getCabNumber());
            }

            if(StringUtils.isNotEmpty(booking.getDriverNumber())) {
                jsonObject.put("driverNumber", booking.getDriverNumber());
            }

            if(StringUtils.isNotEmpty(booking.getCarType())) {
                jsonObject.put("cabType", booking.getCarType());
            }

            // The pickup and drop locations must each hold at least two entries; only the first
            // two are sent, as a two-element array.
            JSONArray pickLocation = new JSONArray();
            pickLocation.put(booking.getPickUpLocation()[0]);
            pickLocation.put(booking.getPickUpLocation()[1]);

            jsonObject.put("bookingDate", booking.getBookingDate());
            jsonObject.put("pickupAddress", booking.getPickupAddress());
            jsonObject.put("pickupLocation", pickLocation);
            jsonObject.put("dropAddress", booking.getDropAddress());

            JSONArray dropLocation = new JSONArray();
            dropLocation.put(booking.getDropLocation()[0]);
            dropLocation.put(booking.getDropLocation()[1]);

            jsonObject.put("dropLocation", dropLocation);
            // The status is sent as its status code in lower case, and it is left out when the
            // booking has no status.
            if(booking.getBookingStatus()!=null) {
                jsonObject.put("status", booking.getBookingStatus().getStatusCode().toLowerCase());
            }
            jsonObject.put("app", true);
            // Every booking reported here is marked as coming from the app and as the INTRACITY
            // product sub-type.
            jsonObject.put("productSubType", ProductType.INTRACITY.getProductType());

            String response = HttpClient.getInstance().post(String.class, url, HttpClient.MediaType.JSON, jsonObject.toString());
            // Only a null body counts as failure; the body's content is not inspected.
            if(response!=null) {
                return booking;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // With both callbacks cleared, tasks still running after the last client unbinds finish
        // without calling anyone, but saving and tracking that do not depend on a callback still
        // happen.
        bookingCallback = null;
        cancelCallback = null;
        return super.onUnbind(intent);
    }

    /**
     * Asks the backend status URL for the current state of a waiting booking. On an empty body or
     * an IOException it returns the booking it was given, unchanged, so PollTask tries again. On a
     * non-empty body it returns whatever parseBookingDetails gives, which may be null and then
     * ends the poll.
     */
    private Booking fetchBookingStatus(Booking booking, String accessToken) {
        String url = CabUrls.getBookingStatusUrl();
        JSONObject requestJsonObject = new JSONObject();
        try {
            requestJsonObject.put("bookingId", booking.getBookingId());
            requestJsonObject.put("providerId", booking.getProviderId());
            requestJsonObject.put("accessToken", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String response = HttpClient.getInstance().post(String.class, url, HttpClient.MediaType.JSON, requestJsonObject.toString());
            if (StringUtils.isNotEmpty(response)) {
                booking = parseBookingDetails(response, booking);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return booking;
    }

    /**
     * Builds a booking from the "data" object with CabJsonParser, using the given booking as the
     * base, but only when the body has no "errors" key and does have "data". An error body, a body
     * without data, or malformed JSON all give null.
     */
    public static Booking parseBookingDetails(String response, Booking booking) {
        Booking updatedBooking = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!JsonUtils.hasKey(jsonObject, "errors") && JsonUtils.hasKey(jsonObject, "data")) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                updatedBooking = new CabJsonParser().parseBooking(dataJson, booking);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updatedBooking;
    }

    /**
     * "errors" takes precedence over "data" and becomes a CabBookingStatus with its code and message.
     * The method returns null for an empty response, for malformed JSON, or when neither key is
     * present.
     */
    public static AuthResult parseResponse(String response) {
        AuthResult result = null;
        if (StringUtils.isNotEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (JsonUtils.hasKey(jsonObject, "errors")) {
                    JSONObject errorJson = jsonObject.getJSONObject("errors");
                    result = new CabBookingStatus(errorJson.getInt("code"), errorJson.getString("message"));
                } else if (JsonUtils.hasKey(jsonObject, "data")) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    // No base booking is passed, so the result holds only what the data object
                    // carries; BookTask later merges in the request fields with
                    // Booking.copyFromRequest.
                    result = new CabJsonParser().parseBooking(dataJson, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Turns the backend cancel reply into a CancelCabResponse. It returns null for an empty body,
     * an "errors" key, a missing "data" key or malformed JSON, and also when the data object lacks
     * providerId, error or message, because those typed getters throw on absent keys.
     */
    public CancelCabResponse parseCancelResponse(String response) {
        CancelCabResponse cancelCabResponse = null;
        if (StringUtils.isNotEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (!JsonUtils.hasKey(jsonObject, "errors") && JsonUtils.hasKey(jsonObject, "data")) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    CancelCabResponse parsedResponse = new CancelCabResponse();
                    parsedResponse.setProviderId(dataJson.getInt("providerId"));
                    parsedResponse.setError(dataJson.getBoolean("error"));
                    parsedResponse.setMessage(dataJson.getString("message"));
                    // status and refundAmount are optional and stay unset when they are absent.
                    if (dataJson.has("status")) {
                        parsedResponse.setStatus(dataJson.getString("status"));
                    }
                    if (JsonUtils.hasKey(dataJson, "refundAmount")) {
                        parsedResponse.setRefundAmount(JsonUtils.getDouble(dataJson, "refundAmount"));
                    }

                    // The saved active booking is cleared as soon as the reply parses, even when
                    // its error flag is set; CancelTask.onPostExecute decides separately whether
                    // the reply counts as a cancellation.
                    BookingUtils.saveActiveBooking(this, null);
                    cancelCabResponse = parsedResponse;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cancelCabResponse;
    }

    /**
     * Async task to make a cab book request
     */
    private final class BookTask extends AsyncTask<String, Void, AuthResult> {

        /**
         * Kept for the whole task: onPostExecute reads its provider name for tracking and hands it
         * to PollTask.
         */
        private BookCabRequest bookRequest;

        public BookTask(BookCabRequest bookCabRequest) {
            bookRequest = bookCabRequest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (bookingCallback != null) {
                bookingCallback.onBookingStarted();
            }
        }

        /**
         * Runs off the main thread and ends in one of three outcomes: null for any failure, a
         * CabBookingStatus for an error body from the backend, or a Booking.
         */
        @Override
        protected AuthResult doInBackground(String... params) {
            AuthResult result = null;

            // App requests book straight with the provider chosen by id, and the booking is then
            // reported through submitBooking only when its status is PROCESSING, BOOKED or
            // CALL_DRIVER. Any other status, a null booking, or an IllegalArgumentException leaves
            // the result null, which the client sees as an unknown failure.
            if (bookRequest.isApp()) {
                try {
                    Booking booking = CabProviderFactory.getProvider((int) bookRequest.getProviderId())
                        .bookCab(bookRequest, CabBookingControllerService.this);
                    if (booking != null && (Booking.BookingStatus.PROCESSING == booking.getBookingStatus()
                        || Booking.BookingStatus.BOOKED == booking.getBookingStatus()
                        || Booking.BookingStatus.CALL_DRIVER == booking.getBookingStatus())) {
                        result = submitBooking(booking);
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            } else {
                // Other requests go to the backend book URL as the request JSON plus a deviceInfo
                // object built from this service's context.
                try {
                    String url = CabUrls.getBookUrl();

                    JSONObject requestJson = bookRequest.toJson();
                    Context context = CabBookingControllerService.this;

                    if (context != null) {
                        ClientIdentifier installIdentifier = new ClientIdentifier(context);
                        JSONObject deviceInfo = new JSONObject();
                        deviceInfo.put("deviceId", CabUtils.getAndroidId(context));
                        deviceInfo.put("macId", CabUtils.getMacAddress(context));
                        deviceInfo.put("gaId", JalronoTracker.getInstance().getAdvertisingId());
                        deviceInfo.put("modelName", CabUtils.getDeviceModel());
                        deviceInfo.put("isRooted", CabUtils.isRooted());
                        deviceInfo.put("installId", installIdentifier.getClientId().toString());
                        requestJson.put("deviceInfo", deviceInfo);
                    }

                    Request.Builder requestBuilder = HttpClient.getInstance().newRequest(url);
                    RequestBody requestBody = RequestBody.create(HttpClient.MediaType.JSON, requestJson.toString());
                    requestBuilder.post(requestBody);
                    Response httpResponse;
                    // Provider 2355 is called with its own timeout settings
                    if (2355L == bookRequest.getProviderId()) {
                        httpResponse = HttpClient.getInstance().executeWithTimeout(requestBuilder.build(),
                            120000L, 0);
                    } else {
                        httpResponse = HttpClient.getInstance().execute(requestBuilder.build());
                    }
                    String response = null;
                    // For a status of 500 or more, the body is not read, so the result stays null.
                    // Bodies from lower codes, including 4xx, are parsed, so an "errors" body
                    // becomes a CabBookingStatus.
                    if (httpResponse.code() < 500) {
                        response = httpResponse.body().string();
                    }

                    // An error body comes back as a CabBookingStatus and is passed through
                    // untouched. A Booking is merged with the request and then dropped to null
                    // when it carries the error flag or an empty booking id, so such a reply is
                    // reported as an unknown failure rather than as a booking.
                    if (StringUtils.isNotEmpty(response)) {
                        result = parseResponse(response);
                        if (result != null && result instanceof Booking) {
                            result = Booking.copyFromRequest((Booking) result, bookRequest);
                            if (((Booking) result).isError() || !StringUtils.isNotEmpty(((Booking) result).getBookingId())) {
                                result = null;
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IOException or JSONException, including one from reading the body or
                    // building the device info, is logged and leaves the result null.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Runs on the main thread and chooses the callback by the result's type; failures are
         * tracked even when no callback is set.
         */
        @Override
        protected void onPostExecute(AuthResult result) {
            super.onPostExecute(result);
            if (result == null) {
                AnalyticsTracker.trackBookingFailure(bookRequest.getProviderName(), null);
                if (bookingCallback != null) {
                    bookingCallback.onBookingFailed(null);
                }
            } else if (result instanceof CabBookingStatus) {
                AnalyticsTracker.trackBookingFailure(bookRequest.getProviderName(),
                    (CabBookingStatus) result);
                if (bookingCallback != null) {
                    bookingCallback.onBookingFailed((CabBookingStatus) result);
                }
            } else if (result instanceof Booking) {
                Booking booking = (Booking) result;
                // A waiting booking starts polling only when a callback is attached; with none,
                // the result is dropped and nothing is saved.
                if (booking.isWait()) {
                    if (bookingCallback != null) {
                        pollTask = new PollTask(booking, bookRequest);
                        pollTask.execute();
                    }
                } else if ((bookingCallback != null && booking.isBookingActive())
                    || booking.getBookingStatus() == Booking.BookingStatus.PROCESSING
                    || booking.getBookingStatus() == Booking.BookingStatus.PAYMENT_PENDING) {
                    // The booking id is saved as active when a callback is set and the booking is
                    // active, or, whether or not a callback is set, when the status is PROCESSING
                    // or PAYMENT_PENDING. For example, a PAYMENT_PENDING booking with no client
                    // bound is still saved. Tracking happens only for an active booking.
                    BookingUtils.saveActiveBooking(CabBookingControllerService.this, booking.getBookingId());
                    if (bookingCallback != null) {
                        bookingCallback.onBookingConfirmed((Booking) result);
                    }
                    if(booking.isBookingActive()) {
                        AnalyticsTracker.trackCabBook(CabBookingControllerService.this,
                            bookRequest, booking);
                    }
                } else if (bookingCallback != null && Booking.BookingStatus.SURGE_PRICING == booking.getBookingStatus()) {
                    // Surge pricing is reported only here and nothing is saved; a Booking that
                    // matches none of these branches gets no callback at all.
                    bookingCallback.onSurgePricing(booking);
                }
            }
        }
    }

    /**
     * Polls a waiting booking until it settles, fails or runs out of rounds, and publishes
     * progress to the callback while it runs.
     */
    private final class PollTask extends AsyncTask<String, BookingProgress, Booking> {

        /**
         * Replaced by each fetch, so it holds the latest known state and is the value the task
         * returns.
         */
        private Booking booking;
        private BookCabRequest bookRequest;

        public PollTask(Booking b, BookCabRequest r) {
            booking = b;
            bookRequest = r;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (bookingCallback != null) {
                bookingCallback.onBookingWaiting(booking, "Waiting for response");
            }
        }

        @Override
        protected Booking doInBackground(String... params) {
            // A booking that is not waiting yields null, which onPostExecute reports as a failure.
            if (booking.isWait()) {
                //Making a new progress to show the waiting messages.
                publishProgress(new BookingProgress("Waiting for response", 0));
                int i = 0;
                // The loop makes at most 15 fetches with a five-second sleep after each, so it
                // waits about 75 seconds plus request time. It stops early when a fetch gives
                // null, when the booking is confirmed and no longer waiting, or when the task is
                // cancelled. After the 15th round the last fetched booking is returned as it is.
                while (i < 15 && booking.isWait() && !isCancelled()) {
                    booking = fetchBookingStatus(booking, bookRequest.getAccessToken());
                    i++;
                    if (booking == null) {
                        break;
                    }
                    if (booking.isBookingConfirmed() && !booking.isWait()) {
                        break;
                    }
                    // The percent grows with the round count under integer division: round 1 gives
                    // 100/15 = 6, round 7 gives 700/15 = 46, and round 15 gives 100.
                    publishProgress(new BookingProgress(booking.getDisplayText(),
                        i * 100 / 15));

                    try {
                        // The cancel(true) call in onStartCommand interrupts this sleep; the
                        // exception is only logged, and the loop then exits on its isCancelled
                        // check.
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                booking = null;
            }
            return booking;
        }

        @Override
        protected void onProgressUpdate(BookingProgress... values) {
            super.onProgressUpdate(values);
            if (bookingCallback != null) {
                bookingCallback.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Booking result) {
            super.onPostExecute(result);
            if (bookingCallback != null) {
                if (result == null) {
                    bookingCallback.onBookingFailed(null);
                } else if (result.isBookingActive()) {
                    BookingUtils.saveActiveBooking(CabBookingControllerService.this, result.getBookingId());
                    bookingCallback.onBookingConfirmed(result);
                    AnalyticsTracker.trackCabBook(CabBookingControllerService.this,
                        bookRequest, result);
                } else if (Booking.BookingStatus.REJECTED ==
                    result.getBookingStatus()) {
                    bookingCallback.onBookingRejected(result);
                } else {
                    bookingCallback.onBookingFailed(null);
                }
            }
        }
    }

    /**
     * Passed to onProgress, pairing a display message with a percent that PollTask keeps between 0
     * and 100.
     */
    public static final class BookingProgress {
        private String message;

        /**
         * Overall progress in %
         */
        private int percent;

        public BookingProgress(String message, int percent) {
            this.message = message;
            this.percent = percent;
        }
    }

    /**
     * Cancels a booking either through the provider or through the backend cancel URL, and reports
     * the outcome to cancelCallback.
     */
    private final class CancelTask extends AsyncTask<String, Void, AuthResult> {

        private CancelCabRequest cancelRequest;

        public CancelTask(CancelCabRequest request) {
            cancelRequest = request;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (cancelCallback != null) {
                cancelCallback.onCancelStarted();
            }
        }

        @Override
        protected AuthResult doInBackground(String... params) {
            AuthResult result = null;

            // App cancellations go to the provider first. Only a non-null reply without its error
            // flag is then confirmed to the backend status URL as a form post marking the booking
            // cancelled. The provider reply becomes the result, and the active booking is cleared,
            // only when the backend answers with a non-empty "data" value; otherwise the result
            // stays null.
            if (cancelRequest.isApp()) {
                CancelCabResponse response = CabProviderFactory.getProvider(cancelRequest.getProviderId())
                    .cancelBooking(cancelRequest, CabBookingControllerService.this);
                if (response != null && !response.isError()) {
                    RequestBody body = new FormEncodingBuilder()
                        .add("status", "cancelled")
                        .add("providerId", String.valueOf(response.getProviderId()))
                        .add("bookingId", cancelRequest.getBookingId()).build();

                    String url = CabUrls.getStatusUrl();
                    Request request = HttpClient.getInstance().newRequest(url).post(body).build();
                    try {
                        Response bodyResponse = HttpClient.getInstance().execute(request);
                        String dataResponse = bodyResponse.body().string();
                        if (StringUtils.isNotEmpty(dataResponse)) {
                            JSONObject statusJson = new JSONObject(dataResponse);
                            if (statusJson.has("data") && StringUtils.isNotEmpty(statusJson.getString("data"))) {
                                BookingUtils.saveActiveBooking(CabBookingControllerService.this, null);
                                result = response;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String url = CabUrls.getCancelUrl();
                // When no stored token or no token value exists, the accessToken key is still
                // sent, with an empty value.
                AccessToken accessToken = AuthTokenManager.getInstance(CabBookingControllerService.this).getAccessToken(cancelRequest.getProviderId());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("providerId", cancelRequest.getProviderId());
                    jsonObject.put("bookingId", cancelRequest.getBookingId());
                    String accessTokenValue = "";
                    if (accessToken != null && StringUtils.isNotEmpty(accessToken.getAccessTokenValue())) {
                        accessTokenValue = accessToken.getAccessTokenValue();
                    }
                    jsonObject.put("accessToken", accessTokenValue);
                    // The reason is optional and is left out when empty.
                    if (StringUtils.isNotEmpty(cancelRequest.getCancellationReason())) {
                        jsonObject.put("reason", cancelRequest.getCancellationReason());
                    }

                    String response = HttpClient.getInstance().post(String.class, url, HttpClient.MediaType.JSON, jsonObject.toString());
                    // An empty body, an IOException or a JSONException leaves the result null.
                    if (StringUtils.isNotEmpty(response)) {
                        result = parseCancelResponse(response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(AuthResult result) {
            // Runs on the main thread; a null result is reported as an unknown failure.
            super.onPostExecute(result);
            if (result == null) {
                if (cancelCallback != null) {
                    cancelCallback.onCancelFailed(null);
                }
            } else if (result instanceof AuthError) {
                if (cancelCallback != null) {
                    cancelCallback.onCancelFailed((AuthError) result);
                }
            } else if (result instanceof CancelCabResponse) {
                CancelCabResponse cancelCabResponse = (CancelCabResponse) result;
                // A cancellation is tracked when the reply has no error flag, or when its status
                // reads BOOKING_ALREADY_CANCELLED or CANCELLED in any letter case. For example, an
                // error reply with status "cancelled" is tracked, while an error reply with no
                // status is not. onCancelled is called either way.
                if (!cancelCabResponse.isError() || (
                    StringUtils.isNotEmpty(cancelCabResponse.getStatus())
                        && (cancelCabResponse.getStatus().equalsIgnoreCase
                        ("BOOKING_ALREADY_CANCELLED")
                        || cancelCabResponse.getStatus()
                        .equalsIgnoreCase("CANCELLED")))) {
                    AnalyticsTracker.trackCabCancel(cancelRequest);
                }
                if (cancelCallback != null) {
                    cancelCallback.onCancelled((CancelCabResponse) result);
                }
            }
        }
    }
}
