/*
 * Subtypes for classifying an Event; TEST_SUBEVENT is the only value.
 */
package com.jalrono.train.ixitrain.log

enum class EventSubtype { TEST_SUBEVENT }
