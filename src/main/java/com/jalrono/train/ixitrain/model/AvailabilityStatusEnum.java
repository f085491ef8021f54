/*
 * Lists four states named request, loading, result and error.
 */
package com.jalrono.train.ixitrain.model;

public enum AvailabilityStatusEnum {
    REQUEST, LOADING, RESULT, ERROR;
}
