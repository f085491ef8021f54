/*
 * Closed set of card kinds; any exhaustive when over it must also handle UNKNOWN.
 */
package com.jalrono.train.ixitrain.common.fcunifiedwidget.model

enum class CardType {
    BENIFITS,
    INFO,
    TESTIMONIAL,
    UNKNOWN
}
