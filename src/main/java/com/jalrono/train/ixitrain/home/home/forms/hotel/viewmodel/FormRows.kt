/*
 * Lists three fixed row kinds for the hotel form view model: LOCATION, DATE and TRAVEL_STYLE.
 */
package com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel

enum class FormRows {
    LOCATION,
    DATE,
    TRAVEL_STYLE
}
