/*
 * Declares FlightModule, an empty class with no members or behavior.
 */
package com.jalrono.train.ixitrain.home.home.common.di

class FlightModule
