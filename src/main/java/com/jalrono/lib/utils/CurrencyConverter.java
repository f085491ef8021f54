/*
 * Converts between currencies using a table of rates kept as a JSON array in default shared
 * preferences, with a bundled raw resource as fallback. init() may start a CurrencyRatesTask that
 * downloads fresh rates through CacheManager and stores them with a completion time, then builds
 * the singleton that getInstance() returns. The singleton parses whichever rates are stored at
 * that moment, so a download finishing later is used only by the next init(). The chosen currency
 * code is read lazily from preferences and cached, and conversion, symbol lookup and amount
 * formatting work against it.
 */
package com.jalrono.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.lib.utils.measure.Measurement;

public class CurrencyConverter {
    private static CurrencyConverter instance = null;

    private Context context;
    private SharedPreferences preferences;

    /**
     * Rates keyed by currency code; a code repeated in the JSON replaces the earlier map entry,
     * while rateList keeps both in array order.
     */
    private Map<String, Measurement> rates;
    private ArrayList<Measurement> rateList;

    private String currencyCode;

    private static final String TAG = CurrencyConverter.class.getSimpleName();

    public static class CurrencyRatesTask extends AsyncTask<Void, Void, Void> {
        private final String TAG = CurrencyRatesTask.class.getSimpleName();

        private Context context;

        public CurrencyRatesTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return fetchRates(params);
        }

        /**
         * An empty response or any exception from the fetch or save leaves the stored rates and
         * timestamp as they were, so the next init() tries again.
         */
        protected Void fetchRates(Void... params) {
            String url = UrlBuilder.getCurrencyRatesUrl(context);
            try {
                String rates = CacheManager.getInstance().get(String.class, url);
                if (!StringUtils.isEmpty(rates)) {
                    saveRates(rates);
                }
            } catch (Exception e) {
                // keep the previously saved rates
            }
            return null;
        }

        /**
         * Stores the raw response text without parsing it; text that is not a JSON array is later
         * swapped for the bundled rates in parseRateArray. The timestamp is written only after the
         * rates commit.
         */
        private void saveRates(String rates) {
            final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("GET_CURRENCY_RATES", rates);
            editor.commit();

            final SharedPreferences timestampPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor timestampEditor = timestampPrefs.edit();
            timestampEditor.putLong("PREF_LAST_CURRENCY_RATES_TASK_COMPLETE_TIME", System.currentTimeMillis());
            timestampEditor.commit();
        }

    }

    public static void init(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // fetch currency rates in background if last fetch was done more than a day ago
        long lastUpdated = preference.getLong("PREF_LAST_CURRENCY_RATES_TASK_COMPLETE_TIME", 0);
        // 86,400,000 ms is one day; with no stored time the default 0 makes the first run fetch.
        if (System.currentTimeMillis() - lastUpdated > 1000*60*60*24) {
            AsyncTask<Void, Void, Void> currencyTask = new CurrencyRatesTask(context);
            currencyTask.execute((Void) null);
        }
        // Built right away, without waiting for the task, so it parses the rates already stored;
        // the singleton is replaced on every init().
        instance = new CurrencyConverter(context);
    }

    private CurrencyConverter(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String fetchCurrencyConversions = preferences.getString("GET_CURRENCY_RATES",
                AppUtils.readRawResource(context, AppResources.raw.static_currency_conversion_rates));

        this.rates = new HashMap<String, Measurement>();
        rateList = new ArrayList<Measurement>();
        try {

            JSONArray currencyArray = parseRateArray(fetchCurrencyConversions);
            for (int i = 0; i < currencyArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) currencyArray.get(i);
                // An entry is kept only if it has both a code and a rate.
                if (JsonUtils.hasValue(jsonObject, "code") && JsonUtils.hasValue(jsonObject, "rate")) {
                    Measurement measurement = new Measurement(JsonUtils.getString(jsonObject, "code"), JsonUtils.getString(jsonObject,
                            "symbol"), JsonUtils.getDouble(jsonObject, "rate"));
                    this.rates.put(JsonUtils.getString(jsonObject, "code"), measurement);
                    rateList.add(measurement);
                }
            }

        } catch (JSONException e) {
            // keep the rates read so far
        }
    }

    // Stored text that is not a JSON array falls back to the bundled rates.
    private JSONArray parseRateArray(String json) throws JSONException {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray(AppUtils.readRawResource(context, AppResources.raw.static_currency_conversion_rates));
        }
    }

    public static CurrencyConverter getInstance() {
        return (instance == null) ? null : instance;
    }

    public String getCurrencySymbol(String code) {
        if (code == null) {
            code = this.getCurrencyCode();
        }
        // Four codes get fixed symbols; other codes present in the rate table take their symbol
        // from java.util.Currency, and anything else returns null. A null code means the chosen
        // currency.
        if (code.equalsIgnoreCase("INR")) {
            return "\u20B9";
        } else if (code.equalsIgnoreCase("USD")) {
            return "$";
        } else if (code.equalsIgnoreCase("GBP")) {
            return "\u00A3";
        } else if (code.equalsIgnoreCase("EUR")) {
            return "\u20AC";
        } else if (rates.containsKey(code)) {
            return Currency.getInstance(code).getSymbol();
        }
        return null;
    }

    public String formatAmount(Integer amount, String currencyCode) {
        if (amount == null)
            return "";

        NumberFormat nf = null;
        // INR picks its own pattern; both print whole amounts without a fraction, so 1234567 with
        // the other pattern gives "1,234,567".
        if (currencyCode.equalsIgnoreCase("INR")) {
            nf = new DecimalFormat("##,##,##,###.##");
        } else {
            nf = new DecimalFormat("###,###,###.##");
        }

        try {
            return nf.format(amount);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return amount.toString();
        }
    }

    /**
     * @param fromCode source currency code
     * @param toCode leave null if you need the value in default currency
     * 
     * @return conversion rate from source currency to destination currency
     * */
    public double getConversionRate(String fromCode, String toCode) {
        double conversion = 1;
        if (toCode == null && getCurrencyCode() != null) {
            toCode = getCurrencyCode();
        }
        // The rate is to-value over from-value, so with USD at 1 and INR at 80, USD to INR gives
        // 80 / 1 = 80. A null or equal pair, or a code missing from the table, leaves the rate at
        // 1.
        if (fromCode != null && toCode != null && this.rates != null && !fromCode.equals(toCode)) {
            if (rates.containsKey(fromCode) && rates.containsKey(toCode)) {
                conversion = rates.get(toCode).getValue() / rates.get(fromCode).getValue();
            } else {
                Log.w(TAG, "Couldn't find conversion rate for " + fromCode + " - " + toCode);
            }
        }
        return conversion;
    }

    public String getCurrentCurrencySymbol() {
        return getCurrencySymbol(getCurrencyCode());
    }

    public double getConversionRateToBase(String currencyCode) {
        return getConversionRate(currencyCode, null);
    }

    public String getCurrencyCode() {
        // Read once and cached, so a preference change after the first call is not seen by this
        // instance; the preference key comes from a string resource and the default is INR.
        if (currencyCode == null) {
            currencyCode = PreferenceManager.getDefaultSharedPreferences(context).getString(
                    context.getResources().getString(AppResources.string.currency), "INR");
        }
        return currencyCode;
    }

}
