package com.jalrono.lib.tara

/**
 * The voice assistant's settings, set by the host app before the dialog opens: the screen it is
 * opened from, whether it opened by itself, and where the host routes deeplinks and actions.
 */
class TaraConfig(val screenId: String?, val autoLaunch: Boolean, val navigator: Navigator) {

    class Navigator(val router: Router)

    class Router(val handler: Handler)

    interface Handler {
        fun openDeeplink(deeplink: String)

        fun openAction(actionId: String)
    }

    companion object {
        var config: TaraConfig? = null
    }
}
