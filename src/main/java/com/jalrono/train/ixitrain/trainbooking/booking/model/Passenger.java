package com.jalrono.train.ixitrain.trainbooking.booking.model;

import com.jalrono.train.ixitrain.trainbooking.availabilty.model.BerthType;
import com.jalrono.train.ixitrain.trainbooking.user.model.IrctcCountry;

import java.io.Serializable;
import java.util.Map;

/** A traveller on a booking form, with the choices the railway asks for. */
public class Passenger implements Serializable {

    public enum Gender {
        MALE("M"), FEMALE("F"), TRANSGENDER("T");

        private final String code;

        Gender(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum MealPreference {
        VEG("V"), NON_VEG("N"), NO_FOOD("D");

        private final String code;

        MealPreference(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum IdType {
        PASSPORT("PASSPORT"), NATIONAL_ID("UNIQUE_ICARD");

        private final String code;

        IdType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private String name;

    private int age;

    private Gender gender;

    private String nationality = IrctcCountry.INDIA.getCode();

    private BerthType berthPreference;

    private Map<String, String> reservationClassBerthMap;

    private boolean childBerthOpted;

    private boolean seniorCitizenConcessionOpted;

    private MealPreference mealPreference = MealPreference.VEG;

    private String idNumber;

    private IdType idType;

    private String internationPaxDOB;

    private boolean bedRollRequired;

    public Passenger(String name, int age, Gender gender) {
        this.name = name;
        this.age = age;
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public Gender getGender() {
        return gender;
    }

    public String getNationality() {
        return nationality;
    }

    public BerthType getBerthPreference() {
        return berthPreference;
    }

    public void setBerthPreference(BerthType berthPreference) {
        this.berthPreference = berthPreference;
    }

    public Map<String, String> getReservationClassBerthMap() {
        return reservationClassBerthMap;
    }

    public boolean isChildBerthOpted() {
        return childBerthOpted;
    }

    public boolean isSeniorCitizenConcessionOpted() {
        return seniorCitizenConcessionOpted;
    }

    public void setSeniorCitizenConcessionOpted(boolean seniorCitizenConcessionOpted) {
        this.seniorCitizenConcessionOpted = seniorCitizenConcessionOpted;
    }

    public MealPreference getMealPreference() {
        return mealPreference;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public IdType getIdType() {
        return idType;
    }

    public String getInternationPaxDOB() {
        return internationPaxDOB;
    }

    public boolean getBedRollRequired() {
        return bedRollRequired;
    }
}
