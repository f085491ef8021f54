/*
 * Marker interface: every Location is Serializable and declares no methods of its own.
 */
package com.jalrono.cabslib.common.location;

import java.io.Serializable;

public interface Location extends Serializable {

}
