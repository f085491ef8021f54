package com.jalrono.train.ixitrain.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.model.ShareAppData;
import com.jalrono.train.ixitrain.services.NetworkClient;
import com.jalrono.train.ixitrain.util.TrainUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the invite screen's content from the train content service. Null when the reply is empty
 * or not the expected JSON.
 */
public final class ShareAppDataLoader extends AsyncTaskLoader<ShareAppData> {

    public ShareAppDataLoader(Context context) {
        super(context);
    }

    @Override
    public ShareAppData loadInBackground() {
        String json = NetworkClient.getInstance().get(TrainUrls.getTrainContentUrl("shareAppData", ""));
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            ShareAppData shareAppData = new ShareAppData();
            shareAppData.setTitle(data.getString("title"));
            shareAppData.setSubTitle(data.getString("subTitle"));
            shareAppData.setImageUrl(data.optString("imageUrl", null));
            shareAppData.setReferalText(data.optString("referalText", null));
            shareAppData.setReferalSubject(data.optString("referalSubject", null));
            return shareAppData;
        } catch (JSONException e) {
            return null;
        }
    }
}
