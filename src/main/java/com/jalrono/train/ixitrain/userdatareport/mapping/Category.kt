/*
 * Lists the twenty problem types a user data report can be filed under, from wrong statuses and
 * times through ads and battery to a catch-all SOMETHING_ELSE.
 */
package com.jalrono.train.ixitrain.userdatareport.mapping

enum class Category {
    WRONG_ARRIVAL_STATUS,
    WRONG_DEPARTURE_STATUS,
    WRONG_PF_NUMBER,
    STATUS_WONT_REFRESH,
    ISSUE_WITH_PNR_STATUS,
    ISSUE_WITH_ETICKET,
    CANNOT_FIND_MY_TRAIN,
    WRONG_TRAIN_NAME,
    WRONG_TRAIN_NUMBER,
    CAPTCHA_ISSUE,
    PASSWORD_ISSUE,
    TOO_MANY_ADS,
    BATTERY_ISSUE,
    SEARCH_RELATED_ISSUE,
    WRONG_COACH_POSITION,
    WRONG_SEAT_LAYOUT,
    WRONG_ARRIVAL_TIME,
    WRONG_DEPARTURE_TIME,
    UNEXPECTED_HALT,
    SOMETHING_ELSE
}
