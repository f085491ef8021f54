package com.jalrono.mypnrlib.database.persister;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Column type that stores a value as a string of the form {"version": n, "data": {...}}, so
 * subclasses can tell which format wrote a row.
 */
public abstract class JsonObjectPersister extends StringType {

    private int currentVersion;

    public JsonObjectPersister(int currentVersion) {
        super(SqlType.STRING);
        this.currentVersion = currentVersion;
    }

    @Override
    public final Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        // A JSONException is swallowed and null is returned, so a failed conversion writes a null
        // column instead of throwing.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("version", currentVersion);
            json.put("data", javaToJsonObject(javaObject));
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    @Override
    public final Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos)
            throws SQLException {
        Object object = null;
        try {
            // A null, malformed or unversioned column falls through to the catch and yields null
            // rather than an exception.
            JSONObject json = new JSONObject((String) sqlArg);
            // Version is read before the data so that jsonObjectToJava can migrate rows written
            // under an older currentVersion.
            int dataVersion = json.getInt("version");
            object =
                    jsonObjectToJava(json.getJSONObject("data"), dataVersion,
                            currentVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Method used to convert java object to JSONObject.
     *
     * @param field Java object whose field is to be converted as JSONObject
     * @return JSONObject representation of the field
     */
    protected abstract JSONObject javaToJsonObject(Object field) throws JSONException;

    /**
     * Method used to convert JSONObject to java object.
     *
     * @param json           JSONObject representation of the field
     * @param dataVersion    Version of the model persisted
     * @param currentVersion Current version of the model
     * @return Parsed JSONObject into a java object
     */
    protected abstract Object jsonObjectToJava(JSONObject json, int dataVersion, int currentVersion)
            throws JSONException;
}
