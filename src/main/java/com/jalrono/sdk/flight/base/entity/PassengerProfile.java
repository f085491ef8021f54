/*
 * Holds a saved traveller's personal and travel-document details as an ORMLite row and converts it
 * to and from org.json objects. toJsonObject writes the id only once the database has assigned one
 * and leaves out empty optional fields. fromJSONObject copies each key that is present onto a new
 * or existing profile, so keys missing from the input leave earlier values in place. Frequent
 * flier numbers live in a child collection that ORMLite loads with the profile and that parsing
 * rebuilds, giving each entry the profile. The nested enums map between stored codes and display
 * text, and equals and compareTo define two different kinds of sameness: matching id, and matching
 * type and names.
 */
package com.jalrono.sdk.flight.base.entity;

import androidx.annotation.Keep;

import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.database.PassengerProfileDaoImpl;
import com.jalrono.sdk.flight.base.util2.JsonConvertible;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite maps this class to the passenger_profile table and creates its DAO as
 * PassengerProfileDaoImpl; Keep stops code shrinking from removing or renaming the class, whose
 * fields ORMLite reads by reflection.
 */
@DatabaseTable(daoClass = PassengerProfileDaoImpl.class, tableName = PassengerProfile.TABLE_NAME)
@Keep
public class PassengerProfile extends EntityBase implements JsonConvertible, Serializable, Cloneable, Comparable<PassengerProfile> {
    private static final String TAG = PassengerProfile.class.getSimpleName();
    public static final String TABLE_NAME = "passenger_profile";

    /**
     * Assigned by the database on insert, so it stays 0 for a profile that was never saved;
     * toJsonObject omits a 0 id, and equals treats two such unsaved profiles as equal.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private String lastName;

    @DatabaseField
    private String title;

    @DatabaseField
    private String dob;

    @DatabaseField
    private String passportNumber;

    @DatabaseField
    private String passportIssueDate;

    @DatabaseField
    private String passportExpiryDate;

    @DatabaseField
    private String passportIssuingCountry;

    @DatabaseField
    private String paxNationality;

    @DatabaseField
    private String birthCountry;

    @DatabaseField
    private String residentIdCardNumber;

    @DatabaseField
    private String residentIdCardIssueDate;

    @DatabaseField
    private String residentIdCardExpiryDate;

    @DatabaseField
    private String residentIdCardIssuingCountry;

    /**
     * Eager, so ORMLite fills this collection with the profile's frequent flier rows whenever the
     * profile is read; on a profile built in code it stays null until set.
     */
    @ForeignCollectionField(eager = true)
    private Collection<FrequentFlierNumber> frequentFlierNumberList;

    /**
     * Free text rather than an enum column: setType stores the constant name, JSON input may carry
     * either that or the display name, and getType accepts both.
     */
    @DatabaseField
    private String travellerType;

    @DatabaseField
    private String visaType;

    /**
     * Defaults to true, and toJsonObject always writes it, unlike the optional string fields.
     */
    @DatabaseField
    private boolean editableTraveller = true;

    @DatabaseField
    private IdType idType; // enum
    @DatabaseField
    private String idNumber;

    /**
     * Has no DatabaseField and toJsonObject never writes it, so it lives only in memory and in
     * Java serialization, starting true on every newly constructed or database-loaded instance.
     */
    private boolean isDobValid = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTravellerType() {
        return travellerType;
    }

    public void setTravellerType(String travellerType) {
        this.travellerType = travellerType;
    }

    /**
     * The traveller type as its enum: the stored text matched against the constant or display
     * name, ignoring case; null when it matches neither.
     */
    public TravellerType getType() {
        for (TravellerType type : TravellerType.values()) {
            // Checks the constant name first, then the display text, so both "INFANT" and "infant"
            // give INFANT; a null travellerType matches nothing and returns null.
            if (type.name().equalsIgnoreCase(travellerType) || type.type.equalsIgnoreCase(travellerType)) {
                return type;
            }
        }
        return null;
    }

    public void setType(TravellerType type) {
        // Stores the constant name, so ADULT becomes "ADULT", not the display text "Adult".
        this.travellerType = type == null ? null : type.name();
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getPassportIssuingCountry() {
        return passportIssuingCountry;
    }

    public void setPassportIssuingCountry(String passportIssuingCountry) {
        this.passportIssuingCountry = passportIssuingCountry;
    }

    public String getPassportNumber() {
        return passportNumber;
    }

    public void setPassportNumber(String passportNumber) {
        this.passportNumber = passportNumber;
    }

    public String getPassportIssueDate() {
        return passportIssueDate;
    }

    public void setPassportIssueDate(String passportIssueDate) {
        this.passportIssueDate = passportIssueDate;
    }

    public String getPassportExpiryDate() {
        return passportExpiryDate;
    }

    public void setPassportExpiryDate(String passportExpiryDate) {
        this.passportExpiryDate = passportExpiryDate;
    }

    public String getPaxNationality() {
        return paxNationality;
    }

    public void setPaxNationality(String paxNationality) {
        this.paxNationality = paxNationality;
    }

    public String getBirthCountry() {
        return birthCountry;
    }

    public void setBirthCountry(String birthCountry) {
        this.birthCountry = birthCountry;
    }

    public String getResidentIdCardNumber() {
        return residentIdCardNumber;
    }

    public void setResidentIdCardNumber(String residentIdCardNumber) {
        this.residentIdCardNumber = residentIdCardNumber;
    }

    public String getResidentIdCardIssueDate() {
        return residentIdCardIssueDate;
    }

    public void setResidentIdCardIssueDate(String residentIdCardIssueDate) {
        this.residentIdCardIssueDate = residentIdCardIssueDate;
    }

    public String getResidentIdCardExpiryDate() {
        return residentIdCardExpiryDate;
    }

    public void setResidentIdCardExpiryDate(String residentIdCardExpiryDate) {
        this.residentIdCardExpiryDate = residentIdCardExpiryDate;
    }

    public String getResidentIdCardIssuingCountry() {
        return residentIdCardIssuingCountry;
    }

    public void setResidentIdCardIssuingCountry(String residentIdCardIssuingCountry) {
        this.residentIdCardIssuingCountry = residentIdCardIssuingCountry;
    }

    public Collection<FrequentFlierNumber> getFrequentFlierNumberList() {
        return frequentFlierNumberList;
    }

    public void setFrequentFlierNumberList(Collection<FrequentFlierNumber> frequentFlierNumberList) {
        this.frequentFlierNumberList = frequentFlierNumberList;
    }

    public String getVisaType() {
        return visaType;
    }

    public void setVisaType(String visaType) {
        this.visaType = visaType;
    }

    public boolean isDobValid() {
        return isDobValid;
    }

    /**
     * Only changes the in-memory flag, which is neither saved nor written to JSON.
     */
    public void setIsDobValid(boolean isDobValid) {
        this.isDobValid = isDobValid;
    }

    public boolean isEditableTraveller() {
        return editableTraveller;
    }

    public void setEditableTraveller(boolean editableTraveller) {
        this.editableTraveller = editableTraveller;
    }

    public IdType getIdType() {
        return idType;
    }

    public void setIdType(IdType idType) {
        this.idType = idType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    /*
    Various Enums Definition
     */

    public enum Title {
        /**
         * Each constant carries the display text that fromTitle matches and getTitles lists.
         */
        MR("Mr"),
        MRS("Mrs"),
        MS("Ms"),
        MSTR("Mstr"),
        MISS("Miss");

        private String title;

        Title(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Matches display text ignoring case, so "mstr" gives MSTR; null or unknown text returns
         * null.
         */
        public static Title fromTitle(String title) {
            for (Title type : Title.values()) {
                if (type.getTitle().equalsIgnoreCase(title)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Lists display texts in declaration order, with Mr first and Miss last.
         */
        public static List<String> getTitles() {
            List<String> titles = new ArrayList<>();
            for (Title type : Title.values()) {
                titles.add(type.getTitle());
            }
            return titles;
        }
    }

    public enum TravellerType {
        /**
         * This display text is what getType also accepts from the stored travellerType and what
         * getTypeNames lists.
         */
        ADULT("Adult"),
        CHILD("Child"),
        INFANT("Infant");

        private String type;

        TravellerType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Returns the display texts in declaration order: Adult, Child, Infant.
         */
        public static List<String> getTypeNames() {
            List<String> typeNames = new ArrayList<>();
            for (TravellerType type : TravellerType.values()) {
                typeNames.add(type.type);
            }
            return typeNames;
        }
    }

    public enum IdType {
        /**
         * Unlike Title, the constant names here are codes that differ from the readable names, so
         * a lookup by one does not find the other.
         */
        DRLC("Driving License"),
        PSPT("Passport"),
        VOTE("Voter Card"),
        PANC("PAN Card"),
        GOVT("Government Id");

        private String readableName;

        IdType(String readableName) {
            this.readableName = readableName;
        }

        public String getReadableName() {
            return readableName;
        }

        /**
         * Matches readable names only, ignoring case: "passport" gives PSPT but "PSPT" gives null,
         * which is why fromJSONObject falls back to constant names.
         */
        public static IdType fromReadableName(String readableName) {
            for (IdType type : IdType.values()) {
                if (type.readableName.equalsIgnoreCase(readableName)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Readable names in declaration order, Driving License first and Government Id last; each
         * can be passed back to fromReadableName.
         */
        public static List<String> getReadableNames() {
            List<String> readableNames = new ArrayList<>();
            for (IdType type : IdType.values()) {
                readableNames.add(type.readableName);
            }
            return readableNames;
        }
    }

    /**
     * Shallow copy from Object.clone: the copy shares the same frequentFlierNumberList collection
     * and its entries with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares ids only, so names and document fields play no part; compareTo uses a different
     * test.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return getId() == ((PassengerProfile) o).getId();
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // A saved traveller's id on the server, which an update or delete names.
        if (id != 0) {
            jsonObject.put("id", id);
        }
        // These four keys are always put, but org.json's put removes a key whose value is null, so
        // a missing name or type is absent from the output rather than null.
        jsonObject.put("title", title);
        jsonObject.put("firstName", firstName);
        jsonObject.put("lastName", lastName);
        jsonObject.put("travellerType", travellerType);

        // From here each string field is written only when StringUtils.isNotNullOrEmpty accepts
        // it, so the receiver sees an absent key instead of a blank.
        if (StringUtils.isNotNullOrEmpty(dob)) {
            jsonObject.put("dob", dob);
        }

        if (StringUtils.isNotNullOrEmpty(passportNumber)) {
            jsonObject.put("passportNumber", passportNumber);
        }

        if (StringUtils.isNotNullOrEmpty(passportIssueDate)) {
            jsonObject.put("passportIssueDate", passportIssueDate);
        }

        if (StringUtils.isNotNullOrEmpty(passportExpiryDate)) {
            jsonObject.put("passportExpiryDate", passportExpiryDate);
        }

        if (StringUtils.isNotNullOrEmpty(passportIssuingCountry)) {
            jsonObject.put("passportIssuingCountry", passportIssuingCountry);
        }

        if (StringUtils.isNotNullOrEmpty(paxNationality)) {
            jsonObject.put("paxNationality", paxNationality);
        }

        if (StringUtils.isNotNullOrEmpty(birthCountry)) {
            jsonObject.put("birthCountry", birthCountry);
        }

        if (StringUtils.isNotNullOrEmpty(residentIdCardNumber)) {
            jsonObject.put("residentIdCardNumber", residentIdCardNumber);
        }

        if (StringUtils.isNotNullOrEmpty(residentIdCardIssueDate)) {
            jsonObject.put("residentIdCardIssueDate", residentIdCardIssueDate);
        }

        if (StringUtils.isNotNullOrEmpty(residentIdCardExpiryDate)) {
            jsonObject.put("residentIdCardExpiryDate", residentIdCardExpiryDate);
        }

        if (StringUtils.isNotNullOrEmpty(residentIdCardIssuingCountry)) {
            jsonObject.put("residentIdCardIssuingCountry", residentIdCardIssuingCountry);
        }

        // The array is written only for a non-empty list, each entry converted by its own
        // toJsonObject; a profile with no numbers has no frequentFlierNumberList key.
        if (getFrequentFlierNumberList() != null && !getFrequentFlierNumberList().isEmpty()) {
            JSONArray frequentFlierNumbers = new JSONArray();
            for (FrequentFlierNumber flierNumber : getFrequentFlierNumberList()) {
                frequentFlierNumbers.put(flierNumber.toJsonObject());
            }
            jsonObject.put("frequentFlierNumberList", frequentFlierNumbers);
        }

        if (StringUtils.isNotNullOrEmpty(visaType)) {
            jsonObject.put("visaType", visaType);
        }

        jsonObject.put("editableTraveller", isEditableTraveller());

        // Written without an emptiness check; put drops the key when idType is null, and
        // fromJSONObject reads back either the readable name or the constant name.
        jsonObject.put("idType", this.idType);

        if (StringUtils.isNotNullOrEmpty(idNumber)) {
            jsonObject.put("idNumber", this.idNumber);
        }

        return jsonObject;
    }

    /**
     * Parses into a fresh profile; the two-argument form governs missing keys and errors.
     */
    public static PassengerProfile fromJSONObject(JSONObject jsonObject) {
        return fromJSONObject(jsonObject, new PassengerProfile());
    }

    /**
     * Copies each present key onto the given profile and leaves fields whose keys are absent
     * untouched, so it can merge a partial update into an existing profile; either argument null
     * gives null.
     */
    public static PassengerProfile fromJSONObject(JSONObject jsonObject, PassengerProfile profile) {
        if (profile == null || jsonObject == null) {
            return null;
        }

        // A JSONException, such as a key holding the wrong type, ends parsing at that key: fields
        // copied before it stay set, later ones are skipped, and the partly filled profile is
        // still returned.
        try {
            if (jsonObject.has("id")) {
                profile.setId(jsonObject.getInt("id"));
            }

            if (jsonObject.has("title")) {
                profile.setTitle(jsonObject.getString("title"));
            }

            if (jsonObject.has("firstName")) {
                profile.setFirstName(jsonObject.getString("firstName"));
            }

            if (jsonObject.has("lastName")) {
                profile.setLastName(jsonObject.getString("lastName"));
            }

            if (jsonObject.has("travellerType")) {
                profile.setTravellerType(jsonObject.getString("travellerType"));
            }

            if (jsonObject.has("passportNumber")) {
                profile.setPassportNumber(jsonObject.getString("passportNumber"));
            }

            if (jsonObject.has("passportIssueDate")) {
                profile.setPassportIssueDate(jsonObject.getString("passportIssueDate"));
            }

            if (jsonObject.has("passportExpiryDate")) {
                profile.setPassportExpiryDate(jsonObject.getString("passportExpiryDate"));
            }

            if (jsonObject.has("passportIssuingCountry")) {
                profile.setPassportIssuingCountry(jsonObject.getString("passportIssuingCountry"));
            }

            if (jsonObject.has("paxNationality")) {
                profile.setPaxNationality(jsonObject.getString("paxNationality"));
            }

            if (jsonObject.has("birthCountry")) {
                profile.setBirthCountry(jsonObject.getString("birthCountry"));
            }

            if (jsonObject.has("residentIdCardNumber")) {
                profile.setResidentIdCardNumber(jsonObject.getString("residentIdCardNumber"));
            }

            if (jsonObject.has("residentIdCardIssueDate")) {
                profile.setResidentIdCardIssueDate(jsonObject.getString("residentIdCardIssueDate"));
            }

            if (jsonObject.has("residentIdCardIssuingCountry")) {
                profile.setResidentIdCardIssuingCountry(jsonObject.getString("residentIdCardIssuingCountry"));
            }

            if (jsonObject.has("residentIdCardExpiryDate")) {
                profile.setResidentIdCardExpiryDate(jsonObject.getString("residentIdCardExpiryDate"));
            }

            if (jsonObject.has("dob")) {
                profile.setDob(jsonObject.getString("dob"));
            }

            // A present list replaces the profile's collection with a new ArrayList rather than
            // adding to the old one; an empty array leaves an empty, non-null collection.
            if (jsonObject.has("frequentFlierNumberList")) {
                JSONArray frequentFlierNumberArray = jsonObject.getJSONArray("frequentFlierNumberList");
                Collection<FrequentFlierNumber> frequentFlierNumberList = new ArrayList<>();
                for (int i = 0; i < frequentFlierNumberArray.length(); i++) {
                    FrequentFlierNumber frequentFlierNumber = new FrequentFlierNumber();
                    JSONObject jsonObj = (JSONObject) frequentFlierNumberArray.get(i);

                    // Each entry reads its airline code from the "airline" key and its number from
                    // "freqFlierNumber", leaving either unset when absent.
                    if (jsonObj.has("airline")) {
                        frequentFlierNumber.setAirlineCode(jsonObj.getString("airline"));
                    }

                    if (jsonObj.has("freqFlierNumber")) {
                        frequentFlierNumber.setFreqFlierNumber(jsonObj.getString("freqFlierNumber"));
                    }

                    // Passes the profile being filled, the same object this method returns, to
                    // every entry.
                    frequentFlierNumber.setPaxProfile(profile);

                    frequentFlierNumberList.add(frequentFlierNumber);
                }

                profile.setFrequentFlierNumberList(frequentFlierNumberList);
            }

            if (jsonObject.has("visaType")) {
                profile.setVisaType(jsonObject.getString("visaType"));
            }

            if (jsonObject.has("editableTraveller")) {
                profile.setEditableTraveller(jsonObject.getBoolean("editableTraveller"));
            }

            if (jsonObject.has("idType")) {
                // A value matching no readable name or constant name sets idType to null rather
                // than leaving the old value.
                String idTypeValue = jsonObject.getString("idType");
                IdType parsedIdType = IdType.fromReadableName(idTypeValue);
                if (parsedIdType == null) {
                    // Fallback for constant names: "Passport" already matched above, while "pspt"
                    // reaches here and becomes PSPT; the loop keeps scanning after a match, but
                    // names are unique, so the result is the same.
                    for (IdType type : IdType.values()) {
                        if (type.name().equalsIgnoreCase(idTypeValue)) {
                            parsedIdType = type;
                        }
                    }
                }
                profile.setIdType(parsedIdType);
            }

            if (jsonObject.has("idNumber")) {
                profile.setIdNumber(jsonObject.getString("idNumber"));
            }
        } catch (JSONException exception) {
        }

        // Returns the same instance that was passed in, now modified.
        return profile;
    }

    /**
     * Returns 0 only when traveller type, first name and last name are all non-null and equal
     * after trimming and ignoring case, so " Ann " and "ann" match; any other pair, including one
     * with a null field, gives -1 in both directions and never a positive value.
     */
    @Override
    public int compareTo(PassengerProfile passengerProfile) {
        if (getTravellerType() != null && passengerProfile.getTravellerType() != null && getFirstName() != null && passengerProfile.getFirstName() != null && getLastName() != null && passengerProfile.getLastName() != null
                && getTravellerType().trim().equalsIgnoreCase(passengerProfile.getTravellerType().trim()) && getFirstName().trim().equalsIgnoreCase(passengerProfile.getFirstName().trim()) && getLastName().trim().equalsIgnoreCase(passengerProfile.getLastName().trim())) {
            return 0;
        } else {
            return -1;
        }
    }
}
