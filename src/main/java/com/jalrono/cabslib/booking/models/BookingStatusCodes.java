/*
 * Named integer booking status codes that CabBookingStatus compares its code against, each
 * constant's value matching the number in its name. Code 1124, which CabBookingStatus.isUnknown
 * checks, has no constant here.
 */
package com.jalrono.cabslib.booking.models;

public final class BookingStatusCodes {

    public static int STATUS_1091 = 1091;
    public static int STATUS_1092 = 1092;
    public static int STATUS_1093 = 1093;
    public static int STATUS_1094 = 1094;
    public static int STATUS_1095 = 1095;

    public static int STATUS_1101 = 1101;
    public static int STATUS_1102 = 1102;
    public static int STATUS_1103 = 1103;
    public static int STATUS_1104 = 1104;
    public static int STATUS_1105 = 1105;
    public static int STATUS_1106 = 1106;
    public static int STATUS_1107 = 1107;
    public static int STATUS_1108 = 1108;
    public static int STATUS_1109 = 1109;
    public static int STATUS_1110 = 1110;
    public static int STATUS_1112 = 1112;
    public static int STATUS_1113 = 1113;
    public static int STATUS_1121 = 1121;
    public static int STATUS_1122 = 1122;

    public static int STATUS_1128 = 1128;

}
