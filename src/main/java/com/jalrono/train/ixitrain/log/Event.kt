/*
 * Lists loggable events, binding each to a screen, type, subtype, level and product type; TEST is
 * the only one.
 */
package com.jalrono.train.ixitrain.log

enum class Event(
    private val screen: Screen,
    private val eventType: EventType,
    private val eventSubtype: EventSubtype,
    private val level: Level,
    private val productType: ProductType,
) {
    TEST(
        Screen.TRAIN_STATUS_ACTIVITY,
        EventType.TEST_EVENT,
        EventSubtype.TEST_SUBEVENT,
        Level.LOW,
        ProductType.TRAIN
    )
    ;

    /**
     * The same fixed message applies to every constant.
     */
    private val message: String = "Testing the logging framework"

}
