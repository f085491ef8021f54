/*
 * Screens an Event can be tied to; TRAIN_STATUS_ACTIVITY is the only value.
 */
package com.jalrono.train.ixitrain.log

enum class Screen  { TRAIN_STATUS_ACTIVITY }
