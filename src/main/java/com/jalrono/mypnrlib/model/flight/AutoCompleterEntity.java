/*
 * Empty base type shared by the airline, airport and combined suggestion entries.
 */
package com.jalrono.mypnrlib.model.flight;

public abstract class AutoCompleterEntity {
}
