/*
 * Names the place a configuration flow was started from. Each of the five constants supplies its
 * own text through the abstract getLabel.
 */
package com.jalrono.train.ixitrain.instantrefund.model

enum class ConfigurationSource {

    DEEPLINK{
        override fun getLabel(): String {
            return "Deeplink"
        }
    },
    PROFILE{
        override fun getLabel(): String {
            return "Profile"
        }
    },
    ON_BOARDING {
        override fun getLabel(): String {
            return "on_boarding"
        }
    },
    SHOW_REFUND_OPTION_SCREEN {
        override fun getLabel(): String {
            return "show refund option screen"
        }
    },WALLET{
        override fun getLabel(): String {
            return "Wallet"
        }
    };

    /**
     * Labels mix casing and separators ("Deeplink", "on_boarding"), so compare constants rather
     * than label strings.
     */
    abstract fun getLabel(): String

}
