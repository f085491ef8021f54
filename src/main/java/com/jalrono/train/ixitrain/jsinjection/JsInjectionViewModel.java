package com.jalrono.train.ixitrain.jsinjection;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The scripts the railway booking page runs, fetched from the server; injectionSuccess tells the
 * status pages whether they were there.
 */
public class JsInjectionViewModel extends ViewModel {

    /** Where the scripts come from. */
    public interface ScriptSource {
        Map<String, String> fetch(boolean disableNativeOptions) throws ResultException;
    }

    public static final javax.inject.Provider<ScriptSource> PROVIDER = () -> disableNativeOptions ->
            BookingApi.get("/trains/v1/booking/scripts?nativeOptions=" + !disableNativeOptions, Map.class);

    public final MutableLiveData<Map<String, String>> scripts = new MutableLiveData<>();
    public boolean injectionSuccess;
    private final ScriptSource source;

    /** With the booking server's scripts (for a host that takes the default view model factory). */
    public JsInjectionViewModel() {
        this(PROVIDER.get());
    }

    public JsInjectionViewModel(ScriptSource source) {
        this.source = source;
    }

    public void fetchScripts(boolean disableNativeOptions) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Map<String, String> loaded = source.fetch(disableNativeOptions);
                injectionSuccess = loaded != null && !loaded.isEmpty();
                scripts.postValue(loaded);
            } catch (ResultException e) {
                injectionSuccess = false;
            }
        });
        executor.shutdown();
    }
}
