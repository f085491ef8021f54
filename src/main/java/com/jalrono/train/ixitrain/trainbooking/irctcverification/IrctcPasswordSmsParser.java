package com.jalrono.train.ixitrain.trainbooking.irctcverification;

import java.io.Serializable;

/** Reads the railway's password text message. */
public final class IrctcPasswordSmsParser {

    private IrctcPasswordSmsParser() {
    }

    /** A password message: who sent it and whether it was read with the configured pattern. */
    public static class PasswordSms implements Serializable {

        private final String sender;
        private final boolean regexEnabled;

        public PasswordSms(String sender, boolean regexEnabled) {
            this.sender = sender;
            this.regexEnabled = regexEnabled;
        }

        public String getSender() {
            return sender;
        }

        public boolean getRegexEnabled() {
            return regexEnabled;
        }
    }
}
