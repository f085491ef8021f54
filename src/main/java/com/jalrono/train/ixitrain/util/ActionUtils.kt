package com.jalrono.train.ixitrain.util

import action.Action
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.jalrono.lib.auth.IxiAuth
import com.jalrono.lib.auth.login.BaseLazyLoginFragment
import com.jalrono.lib.common.activity.GenericWebViewActivity
import com.jalrono.lib.common.activity.ThirdPartyWebViewActivity
import com.jalrono.lib.common.pwa.JalronoSdkActivityParams
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.trainbooking.user.IrctcSignInSource
import com.jalrono.train.ixitrain.trainbooking.user.IrctcTrainForgotIdActivity
import com.jalrono.train.ixitrain.trainbooking.user.IrctcTrainForgotPasswordActivity
import com.jalrono.train.ixitrain.trainbooking.user.fragments.IrctcTrainSignInDialogFragment
import helpers.DeeplinkHelper
import helpers.HostHelper
import helpers.IrctcUserHelper
import intents.IntentUtils
import java.util.Locale
import remoteconfig.RemoteConfig
import sdk.SdkLauncher
import strings.StringUtils

class ActionUtils {

    /**
     * Carries out the side effect and returns null. The exception is a DEEPLINK, INAPP_WEBVIEW,
     * THIRD_PARTY_WEBVIEW or LINKED_URL action with a nativeType: then nothing is opened and
     * getNativeRedirection's result is returned. context starts activities, and activity is used
     * only for login. Types not listed fall to else and do nothing.
     */
    fun handleAction(
        action: Action,
        context: Context,
        activity: FragmentActivity
    ): NativeRedirection? {
        when (action.type) {
            Action.ActionType.APP_SCHEME -> {
                // A null intentUri does nothing. The intent is started only if some activity
                // resolves it, so an unknown scheme is dropped instead of raising
                // ActivityNotFoundException.
                action.intentUri?.let {
                    val uri = Uri.parse(it)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    if (IntentUtils.canResolve(context.packageManager, intent)) {
                        context.startActivity(intent)
                    }
                }
            }
            Action.ActionType.DEEPLINK -> {
                // The return inside let leaves handleAction at once, so the url branch runs only
                // when nativeType is null. A nativeType such as "web" returns null and opens
                // nothing, even when url is set.
                action.nativeType?.let {
                    return getNativeRedirection(action)
                } ?: action.url?.let { deeplinkUrl ->
                    val replacedUrl = deeplinkUrl.replace("exampletrains://".toRegex(), "https://")
                    DeeplinkHelper.openDeeplink(context, Uri.parse(replacedUrl))
                }
            }
            Action.ActionType.INAPP_WEBVIEW -> {
                action.nativeType?.let {
                    return getNativeRedirection(action)
                } ?: action.url?.let {
                    // Unlike the other web paths, the url is passed as is, with no scheme rewrite.
                    val intent = Intent(context, GenericWebViewActivity::class.java)
                    intent.putExtra("KEY_URL", it)
                    context.startActivity(intent)
                }
            }
            Action.ActionType.THIRD_PARTY_WEBVIEW -> {
                action.nativeType?.let {
                    return getNativeRedirection(action)
                } ?: action.url?.let {
                    // The url doubles as the title, so the toolbar shows it rather than being
                    // hidden.
                    openThirdPartyWebView(context, it, it)
                }
            }
            Action.ActionType.LINKED_URL -> {
                action.nativeType?.let {
                    return getNativeRedirection(action)
                } ?: action.url?.let {
                    val uri = Uri.parse(it)
                    // takeIf keeps the host only when it is not among RemoteConfig's internal
                    // hosts. A missing host or an internal one yields null and falls through to
                    // the run block.
                    uri.host?.takeIf { !HostHelper.containsHost(RemoteConfig.getInternalHosts(), it) }
                        ?.let {
                            // A url carrying ?linkTitle=Offers opens titled Offers. Without the
                            // parameter an empty title is passed, which hides the toolbar.
                            val linkTitle = uri.getQueryParameter("linkTitle")
                            linkTitle?.run {
                                openThirdPartyWebView(context, uri.toString(), this)
                            } ?: openThirdPartyWebView(context, uri.toString(), "")
                        } ?: run {
                            // Internal or host-less urls open in the SDK web activity with the
                            // current auth token. If SdkLauncher is not initialized, the action is
                            // dropped silently.
                            val url = uri.toString()
                            if (SdkLauncher.isInitialized()) {
                                val jalronoSdkActivityParams = JalronoSdkActivityParams().apply {
                                    setEnabled(true)
                                    setUrl(url.replace("exampletrains://".toRegex(), "https://"))
                                }
                                SdkLauncher.getInstance().openWebActivity(
                                    context,
                                    jalronoSdkActivityParams,
                                    IxiAuth.getInstance().getToken()
                                )
                            }
                        }
                }
            }
            // IRCTC_LOGIN and JALRONO_LOGIN share one handler. The branch taken there depends on
            // loginKey, not on this type.
            Action.ActionType.IRCTC_LOGIN -> {
                handleLoginAction(action, activity)
            }
            Action.ActionType.JALRONO_LOGIN -> {
                handleLoginAction(action, activity)
            }
            else -> {}
        }
        return null
    }

    /**
     * Tells the caller to show a native screen instead of web content; getNativeRedirection is
     * what produces it.
     */
    enum class NativeRedirection {
        TRAVELLER_GUIDELINE_NATIVE
    }

    /**
     * Dispatches on action.loginKey rather than action.type; any key other than the two strings
     * below does nothing.
     */
    fun handleLoginAction(
        action: Action,
        activity: FragmentActivity,
    ) {
        when (action.loginKey) {
            "IRCTC_LOGIN" -> {
                // The IRCTC dialog opens only after a successful jalrono login, or immediately when
                // already logged in.
                if (!IxiAuth.getInstance().isLoggedIn()) {
                    IxiAuth.getInstance()
                        .login(
                            activity,
                            null,
                            null,
                            object : BaseLazyLoginFragment.Callbacks {
                                override fun onLoginSuccessful() {
                                    showIrctcSignInDialog(activity)
                                }
                            })
                } else {
                    showIrctcSignInDialog(activity)
                }
            }
            "JALRONO_LOGIN" -> {
                // Starts the jalrono login with no callbacks, so nothing follows success. An
                // already logged-in user gets no response at all.
                if (!IxiAuth.getInstance().isLoggedIn()) {
                    IxiAuth.getInstance()
                        .login(
                            activity,
                            null,
                            null,
                            null
                        )
                }
            }
        }
    }

    companion object {
        /**
         * Precondition: nativeType is non-null, which handleAction ensures by calling this only
         * inside nativeType?.let. Case is ignored, so "Native" gives TRAVELLER_GUIDELINE_NATIVE
         * and any other value gives null.
         */
        fun getNativeRedirection(action: Action): NativeRedirection? {
            val actionType = action.nativeType!!.lowercase(Locale.getDefault())
            return when (actionType) {
                "native" -> NativeRedirection.TRAVELLER_GUIDELINE_NATIVE
                else -> null
            }
        }

        /**
         * A non-empty title goes to the toolbar; an empty one hides the toolbar instead. Both
         * location extras are always set to true.
         */
        fun openThirdPartyWebView(context: Context, url: String, title: String) {
            val intent =
                Intent(context, ThirdPartyWebViewActivity::class.java).apply {
                    putExtra("KEY_URL", url.replace("exampletrains://".toRegex(), "https://"))
                    if (StringUtils.isNotEmpty(title)) {
                        putExtra("KEY_TITLE", title)
                    } else {
                        putExtra("KEY_HIDE_TOOLBAR", true)
                    }
                    putExtra("KEY_ENABLE_LOCATION", true)
                    putExtra("KEY_ENABLE_LOCATION_FOR_ALL_HOST", true)
                }
            context.startActivity(intent)
        }

        fun showIrctcSignInDialog(
            activity: FragmentActivity,
        ) {
            // The tag lookup stops a second dialog from being stacked when this runs again while
            // one is already showing.
            if (activity.supportFragmentManager.findFragmentByTag(IrctcTrainSignInDialogFragment.TAG)
                == null
            ) {
                val signInFragment =
                    IrctcTrainSignInDialogFragment.newInstance(IrctcSignInSource.PROFILE.value)
                signInFragment.show(
                    activity.supportFragmentManager,
                    IrctcTrainSignInDialogFragment.TAG
                )
                // Callbacks are attached after show(), and the dialog always uses the PROFILE
                // source, whichever action triggered it.
                signInFragment.callbacks =
                    object : IrctcTrainSignInDialogFragment.Callbacks {
                        override fun onSignInSuccess(irctcUserName: String) {
                            activity.let { activity ->
                                val userName = IrctcUserHelper.getUserName(activity)
                                if (StringUtils.isNotEmpty(userName)) {
                                    Toast.makeText(
                                        activity,
                                        R.string.irctc_sign_in_greet,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        activity,
                                        R.string.irctc_sign_in_greet_without_username,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }

                        override fun onSignInCancel() {
                        }

                        override fun onSignInError(errorMessage: String?) {
                        }

                        override fun onNewUserClick() {
                        }

                        override fun onForgotPasswordClick() {
                            // Forgot-password carries the PROFILE source, while forgot-id below
                            // starts its screen with no extras.
                            val intent = Intent(
                                activity,
                                IrctcTrainForgotPasswordActivity::class.java
                            ).apply {
                                putExtra(
                                    "KEY_SOURCE",
                                    IrctcSignInSource.PROFILE.value
                                )
                            }
                            activity.startActivity(intent)
                        }

                        override fun onForgotIdClick() {
                            activity.startActivity(
                                Intent(
                                    activity,
                                    IrctcTrainForgotIdActivity::class.java
                                )
                            )
                        }

                        override fun onDialogDismiss() {
                        }
                    }
            }
        }
    }
}
