package com.jalrono.train.ixitrain.trainbooking.refunds.ui.model;

import java.util.List;

/** The remote config's back-press messages: when Jalrono money covers the fare, and otherwise. */
public class BookingFailureBackClickMessages {

    private List<BackClickMessage> ixiMoneySufficientMessages;
    private List<BackClickMessage> defaultMessages;

    public List<BackClickMessage> getIxiMoneySufficientMessages() {
        return ixiMoneySufficientMessages;
    }

    public List<BackClickMessage> getDefaultMessages() {
        return defaultMessages;
    }
}
