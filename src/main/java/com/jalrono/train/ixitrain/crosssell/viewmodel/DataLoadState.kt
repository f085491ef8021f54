/*
 * The three states of a data load: loading, succeeded or failed.
 */
package com.jalrono.train.ixitrain.crosssell.viewmodel

enum class DataLoadState {
    LOADING,
    LOAD_SUCCESS,
    LOAD_FAILURE,
}
