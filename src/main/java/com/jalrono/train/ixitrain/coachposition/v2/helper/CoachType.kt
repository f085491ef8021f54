/*
 * Enumerates the kinds of coach, with NOT_KNOWN as a separate value beside the concrete
 * categories.
 */
package com.jalrono.train.ixitrain.coachposition.v2.helper

enum class CoachType {
    ENGINE,
    PANTRY,
    SLEEPER,
    GENERAL,
    AC,
    EOG,
    LUGGAGE,
    NOT_KNOWN,
    CHAIR_CAR,
    EXECUTIVE_CHAIR,
    SECOND_CLASS,
    DOUBLE_DECKER
}
