/*
 * Sends a platform number for a train at a station as a form POST and reports whether the request
 * went through. loadInBackground delegates to updatePlatform, which builds the form body, wraps it
 * in a POST to the platform URL through CacheManager, and executes it.
 */
package com.jalrono.train.ixitrain.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.io.IOException;

import org.json.JSONObject;

public final class PlatformUpdateLoader extends AsyncTaskLoader<Boolean> {

    private int platformNo;
    private String trainNo;
    private String stationCode;

    public PlatformUpdateLoader(Context ctx, int platformNo, String trainNo, String stationCode) {
        super(ctx);
        this.platformNo = platformNo;
        this.trainNo = trainNo;
        this.stationCode = stationCode;
    }

    @Override
    public Boolean loadInBackground() {
        return updatePlatform();
    }

    /**
     * Returns false only when execute throws IOException. Any other outcome returns true, whatever
     * JSON the server sends back, because the parsed result is not read.
     */
    public Boolean updatePlatform() {
        RequestBody formBody = new FormEncodingBuilder()
                .add("trainNo", trainNo)
                .add("stationCode", stationCode)
                .add("platformNo", Integer.toString(platformNo))
                .build();

        Request request = CacheManager.getInstance()
                .request(TrainUrls.getTrainPlatformUrl())
                .post(formBody)
                .build();
        try {
            CacheManager.getInstance().execute(JSONObject.class, request);

        } catch (IOException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
