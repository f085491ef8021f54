package com.jalrono.train.ixitrain.trainbooking.availabilty.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The railway's booking rules for a class: ages, berths, concessions and the details a passenger gives. */
public class BookingConfig implements Serializable {

    private boolean enabled;

    private int minPassengerAge;

    private int maxPassengers;

    private boolean childBerthMandatory;

    private boolean seniorCitizenApplicable;

    private boolean foodChoiceRequired;

    private boolean bedRollChoiceRequired;

    private List<String> validIdCardTypes = new ArrayList<>();

    private List<String> validForeignIdCardTypes = new ArrayList<>();

    private List<BerthType> applicableBerthTypes = new ArrayList<>();

    public boolean getEnabled() {
        return enabled;
    }

    public int getMinPassengerAge() {
        return minPassengerAge;
    }

    public int getMaxPassengers() {
        return maxPassengers;
    }

    public boolean getChildBerthMandatory() {
        return childBerthMandatory;
    }

    public boolean getSeniorCitizenApplicable() {
        return seniorCitizenApplicable;
    }

    public boolean getFoodChoiceRequired() {
        return foodChoiceRequired;
    }

    public boolean getBedRollChoiceRequired() {
        return bedRollChoiceRequired;
    }

    public List<String> getValidIdCardTypes() {
        return validIdCardTypes;
    }

    public List<String> getValidForeignIdCardTypes() {
        return validForeignIdCardTypes;
    }

    public List<BerthType> getApplicableBerthTypes() {
        return applicableBerthTypes;
    }
}
