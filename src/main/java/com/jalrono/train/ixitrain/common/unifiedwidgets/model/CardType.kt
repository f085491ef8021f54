/*
 * Enumerates the five kinds of card a unified widget model can carry.
 */
package com.jalrono.train.ixitrain.common.unifiedwidgets.model

enum class CardType {
    BENEFITS,
    INFO,
    TESTIMONIAL,
    UNKNOWN,
    VIDEO;
}
