package com.jalrono.mypnrlib.util;

import java.util.regex.Pattern;

/**
 * PNR formats: a train PNR is 10 digits; a flight PNR (booking reference) 5 or 6 letters and digits.
 */
public class Constant {

    public static final Pattern PATTERN_TRAIN_PNR = Pattern.compile("^[0-9]{10}$");

    public static final Pattern PATTERN_FLIGHT_PNR = Pattern.compile("^[A-Za-z0-9]{5,6}$");
}
