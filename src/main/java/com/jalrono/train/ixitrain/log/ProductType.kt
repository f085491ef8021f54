/*
 * Product lines an Event can belong to: TRAIN or FLIGHT.
 */
package com.jalrono.train.ixitrain.log

enum class ProductType { TRAIN, FLIGHT }
