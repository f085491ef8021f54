package com.jalrono.train.ixitrain.multiproduct;

import android.content.Context;
import android.content.Intent;

import com.jalrono.train.ixitrain.model.TrainBetweenSearchRequest;

/** The search results for trains and other ways between two stations. */
public final class TrainMultiProductActivity {

    private TrainMultiProductActivity() {
    }

    public static Intent createIntent(Context context, TrainBetweenSearchRequest request, String action, String source) {
        Intent intent = new Intent();
        intent.setClassName(context, TrainMultiProductActivity.class.getName());
        intent.putExtra("KEY_TRAIN_BETWEEN_SEARCH_REQUEST", request);
        intent.putExtra("KEY_ACTION", action);
        intent.putExtra("KEY_SOURCE", source);
        return intent;
    }
}
