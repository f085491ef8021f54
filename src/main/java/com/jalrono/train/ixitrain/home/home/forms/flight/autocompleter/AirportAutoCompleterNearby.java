/*
 * Empty row type that flatten adds while refreshing and no nearby airports are known.
 */
package com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class AirportAutoCompleterNearby extends AirportAutoCompleterItem {
}
