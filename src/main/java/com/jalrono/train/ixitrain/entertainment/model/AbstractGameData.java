/*
 * Holds the columns shared by game records, keyed by code, for ORMLite-persisted subclasses. The
 * category list goes into a single column as a JSON array through the nested persister. Gson turns
 * the list into JSON text on write and parses it back on read. The getters return the fields
 * themselves, not copies.
 */
package com.jalrono.train.ixitrain.entertainment.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.jalrono.mypnrlib.database.persister.JsonArrayPersister;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@Keep
public abstract class AbstractGameData {

    /**
     * code is the primary key, so records with the same code refer to the same row.
     */
    @DatabaseField(id = true)
    protected String code;

    @DatabaseField
    protected String url;

    @DatabaseField
    protected String name;

    @DatabaseField
    protected String cover;

    @DatabaseField(persisterClass = CategoriesPersister.class)
    protected List<String> categories;

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the cover
     */
    public String getCover() {
        return cover;
    }

    /**
     * @return the categories
     */
    public List<String> getCategories() {
        return categories;
    }

    @Keep
    public static class CategoriesPersister extends JsonArrayPersister {

        /**
         * Passed to the base persister as the stored format version; jsonArrayToJava receives a
         * version argument but does not read it.
         */
        private static final int CURRENT_VERSION = 1;

        private static CategoriesPersister instance;

        private CategoriesPersister() {
            super(CURRENT_VERSION);
        }

        /**
         * Return the singleton instance of this class.
         */
        public static CategoriesPersister getSingleton() {
            // ORMLite obtains a persisterClass through its static getSingleton method, so this
            // method's name and signature must stay as they are.
            if (instance == null) {
                instance = new CategoriesPersister();
            }
            return instance;
        }

        @Override
        protected JSONArray javaToJsonArray(Object object) throws JSONException {
            return new JSONArray(new Gson().toJson(object));
        }

        @Override
        protected Object jsonArrayToJava(JSONArray dataJsonArray, int columnPos, int version)
                throws JSONException {
            if (dataJsonArray == null) {
                return null;
            }

            // Parsing into a raw ArrayList leaves Gson to choose element types, so a stored
            // ["a","b"] comes back as a list of two Strings. A null array yields null, not an
            // empty list.
            return new Gson().fromJson(dataJsonArray.toString(), ArrayList.class);
        }
    }
}
