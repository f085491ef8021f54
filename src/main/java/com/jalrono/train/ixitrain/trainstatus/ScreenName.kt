package com.jalrono.train.ixitrain.trainstatus

/**
 * Represents the different screen names available in the train status module.
 * Each enum constant represents a specific screen and has a corresponding string value.
 */
enum class ScreenName(private val pageName: String) {

    /**
     * Page names are fixed display strings, so renaming a constant leaves them unchanged.
     */
    PNR("PNR Page"), RS("Running Status Page");

    /**
     * Retrieves the page name associated with the enum constant.
     *
     * @return The page name as a string.
     */
    fun getPageName() = pageName
}
