/*
 * Lists three modes, LOCATION, SCHEDULE and API, which carry no extra data.
 */
package com.jalrono.train.ixitrain.trainstatus.db.entity

enum class Mode {
    LOCATION,
    SCHEDULE,
    API
}
