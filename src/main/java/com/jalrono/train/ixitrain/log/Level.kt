/*
 * Severity levels for an Event, with ordinals rising from LOW to CRITICAL.
 */
package com.jalrono.train.ixitrain.log

enum class Level { LOW, MEDIUM, HIGH, CRITICAL }
