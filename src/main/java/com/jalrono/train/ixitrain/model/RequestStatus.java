/*
 * Four request states: error, requested, result and cached.
 */
package com.jalrono.train.ixitrain.model;

public enum RequestStatus {

    ERROR, REQUESTED, RESULT, CACHED;


}
