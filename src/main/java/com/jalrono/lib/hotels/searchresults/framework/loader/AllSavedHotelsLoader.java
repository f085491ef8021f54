/*
 * Loads the saved hotels on a loader's background thread and wraps them in a Result. Any exception
 * thrown while reading them is printed and replaced by a Result holding a new Exception with no
 * message.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.common.SavedHotelsHelper;
import com.jalrono.lib.hotels.common.entity.SavedHotels;

public class AllSavedHotelsLoader extends AsyncTaskLoader<Result<SavedHotels>> {

    public static final String TAG = AllSavedHotelsLoader.class.getCanonicalName();

    public AllSavedHotelsLoader(Context context) {
        super(context);
    }

    @Override
    public Result<SavedHotels> loadInBackground() {
        Result<SavedHotels> result = null;
        try {
            result = new Result<SavedHotels>(SavedHotelsHelper.getSavedHotels());
        } catch (Exception e) {
            e.printStackTrace();
            // The caught exception is not passed on, so callers learn only that loading failed,
            // not why.
            result = new Result<SavedHotels>(new Exception());
        }
        return result;
    }
}
