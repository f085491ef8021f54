/*
 * Stores a CancellationCharge field as a versioned JSON string by handing its own toJsonObject and
 * fromJsonObject conversions to JsonObjectPersister, which adds the version wrapper; the version
 * written is 1, and reading ignores the stored version.
 */
package com.jalrono.mypnrlib.database.persister;

import com.jalrono.mypnrlib.model.train.CancellationCharge;

import org.json.JSONException;
import org.json.JSONObject;

public class CancellationChargePersister extends JsonObjectPersister {

    private static final int CURRENT_VERSION = 1;

    /**
     * Created eagerly, so getSingleton normally just returns this instance.
     */
    private static CancellationChargePersister instance = new CancellationChargePersister();

    private CancellationChargePersister() {
        super(CURRENT_VERSION);
    }

    public static CancellationChargePersister getSingleton() {
        if (instance == null) {
            instance = new CancellationChargePersister();
        }
        return instance;
    }

    @Override
    protected JSONObject javaToJsonObject(Object value) throws JSONException {
        return ((CancellationCharge) value).toJsonObject();
    }

    @Override
    protected Object jsonObjectToJava(JSONObject json, int dataVersion, int currentVersion)
            throws JSONException {
        return (json == null) ? null : CancellationCharge.fromJsonObject(json);
    }
}
