/*
 * Draws a floating Tara chat head over a FragmentActivity's window and ties it to that activity's
 * lifecycle. The constructor registers an observer, so each ON_RESUME calls showChatHead and each
 * ON_STOP removes the attached view. showChatHead draws only when VoaManager is enabled,
 * responseModel holds data, the screen has a name and the network is up. Nothing in this class
 * assigns responseModel, so it must be set from outside first. startVoaSession sends the screen
 * request in the background and turns off auto-opening on the home screen.
 */
package com.jalrono.train.ixitrain.voice

import android.app.Activity
import android.graphics.PixelFormat
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import chathead.ChatHead
import chathead.ChatHeadCloseListener
import chathead.ChatHeadDragListener
import chathead.ChatHeadPosition
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalrono.lib.tara.R
import com.jalrono.lib.tara.model.VoaResponseModel
import com.jalrono.lib.utils.NetworkUtils
import com.squareup.picasso.Picasso
import listener.VoaListener
import org.json.JSONObject
import strings.StringUtils
import voa.VoaManager
import voa.VoaScreenTask

/**
 * Shows the Tara chat head on the current screen of a `FragmentActivity` and removes it when the
 * activity is stopped.
 *
 * @constructor Creates a new `VoaController` for the given `FragmentActivity`.
 * @param activity The `FragmentActivity` whose lifecycle drives the chat head.
 */
class VoaController(activity: FragmentActivity) {
    /**
     * Created once from the activity's WindowManager; its mChatHeadView is reused across resumes
     * and re-inflated only when it is not attached.
     */
    var chatHead = ChatHead(activity.windowManager, activity)
    var activity = activity
    var lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private fun displayChatHead() {
            showChatHead(this@VoaController)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private fun removeChatHead() {
            val context = chatHead.mContext
            // Whether the activity is finishing; the view is removed either way.
            val doNotRemove = context is Activity && context.isFinishing
            // A null windowToken means the view is not attached, and removing it then would throw.
            // mChatHeadView stays set, so the next resume finds it detached and inflates a fresh
            // one.
            if (chatHead.mChatHeadView?.windowToken != null) {
                chatHead.windowManager.removeViewImmediate(chatHead.mChatHeadView)
            }
        }

    }
    /**
     * Copied into chatHead.responseModel on every show, including when the bubble is already
     * attached, so a newer model reaches a visible bubble.
     */
    var responseModel: VoaResponseModel? = null

    init {
        this.activity.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Starts a VoA session: observes the manager's response data and requests the data for the
     * current screen in the background.
     */
    fun startVoaSession() {
        // VoaManager.instance must exist here; a disabled manager makes the whole session do
        // nothing.
        if (!VoaManager.instance!!.isDisabled()) {
            val context = activity

            val voaListener = object : VoaListener {}
            VoaManager.instance!!.apply {
                // Each call installs a fresh MutableLiveData, observed with the activity as owner.
                // Updates arrive only while the activity is started, and the observer is dropped
                // on destroy.
                this.liveData = MutableLiveData()
                this.liveData.observe(context, Observer { response ->
                    voaListener.onResponse(response)
                })
            }

            VoaManager.instance!!.run {
                // The resolved name is stored on the manager and sent as {"screen": name} by
                // VoaScreenTask on the shared thread pool, so this returns before the request
                // completes.
                screenName = VoaManager.instance!!.screenResolver.getScreenName(context)
                val data = JSONObject().apply {
                    put("screen", screenName)
                }
                val voaScreenTask = VoaScreenTask(this, data)
                voaScreenTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR
                )
                // Clearing isBubbleEnabled on the home screen stops showChatHead from auto-opening
                // VoA there. Nothing here sets it back for other screens.
                if (screenName == TrainAppScreenIdEnum.HOME_SCREEN.name) {
                    isBubbleEnabled = false
                }
            }
        }
    }

    companion object {
        fun showChatHead(voaController: VoaController) {
            if (!VoaManager.instance!!.isDisabled() && voaController.responseModel != null && voaController.responseModel?.data != null) {
                if (StringUtils.isNotEmpty(VoaManager.instance!!.screenResolver.getScreenName(voaController.activity))) {
                    val chatHead = voaController.chatHead
                    val screenName =
                        VoaManager.instance!!.screenResolver.getScreenName(voaController.activity)
                    val fragmentManager = voaController.activity.supportFragmentManager
                    //If the chat head is already attached to window then do no operations with the lifecycle of chat head component
                    val renderedView = chatHead.mChatHeadView
                    // Adding an attached view again would throw, so an attached bubble keeps its
                    // position and listeners and only receives the newer model.
                    if (renderedView != null && renderedView.windowToken != null) {
                        chatHead.responseModel = voaController.responseModel
                    } else {
                        if (NetworkUtils.isConnected(chatHead.mContext)) {
                            if ((chatHead.mContext is Activity) && (chatHead.mContext as Activity).isFinishing) {
                                return
                            }
                            chatHead.responseModel = voaController.responseModel
                            chatHead.mChatHeadView = LayoutInflater.from(chatHead.mContext).inflate(
                                R.layout.view_tara_chat_bubble,
                                null
                            )

                            // WRAP_CONTENT sizes the window to the bubble, FLAG_NOT_FOCUSABLE
                            // leaves key input with the activity behind it, and TRANSLUCENT allows
                            // transparent pixels.
                            val params = WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                4,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT
                            )
                            // With TOP|LEFT gravity, x and y are offsets from the window's
                            // top-left corner.
                            params.gravity = Gravity.TOP or Gravity.LEFT

                            val sharedPreferences =
                                PreferenceManager.getDefaultSharedPreferences(chatHead.mContext)
                            val type = object : TypeToken<ArrayList<ChatHeadPosition>>() {}.type
                            // Saved positions are a JSON list of ChatHeadPosition in the default
                            // shared preferences; a missing key parses "[]" into an empty list.
                            val tenantLocations: ArrayList<ChatHeadPosition> =
                                Gson().fromJson(
                                    if (sharedPreferences.contains("KEY_TARA_CHAT_HEAD_LOCATION")) {
                                        sharedPreferences.getString("KEY_TARA_CHAT_HEAD_LOCATION", "[]") as String
                                    } else {
                                        "[]"
                                    }, type
                                )

                            // Names match ignoring case. With no saved entry the bubble starts at
                            // x 0, y 100; an entry for train_status_activity at 40, 300 places it
                            // there on TRAIN_STATUS_ACTIVITY.
                            val chatHeadLocation: ChatHeadPosition =
                                tenantLocations.firstOrNull {
                                    it.screenName.equals(
                                        screenName,
                                        true
                                    )
                                }
                                    ?: ChatHeadPosition(screenName, 0, 100)

                            params.x = chatHeadLocation.x
                            params.y = chatHeadLocation.y

                            // The view is added before its children are looked up, and the close
                            // button is then made visible.
                            chatHead.windowManager.addView(chatHead.mChatHeadView, params)
                            // Find the close ImageView and set its behavior
                            val closeButton =
                                chatHead.mChatHeadView?.findViewById<View>(R.id.close_btn) as ImageView
                            closeButton.apply {
                                setOnClickListener(ChatHeadCloseListener(chatHead, 0))
                                visibility = View.VISIBLE
                            }
                            val chatHeadImageView =
                                chatHead.mChatHeadView?.findViewById<ImageView>(R.id.chat_head_profile_iv)

                            Picasso.get()
                                .load("https://images.cdn.example/image/upload/w_100/misc/48b901717b03baf2ab0d5c71adc420a7-hmoim.png")
                                .into(chatHeadImageView)

                            /*handle drag*/
                            val onDragListener = ChatHeadDragListener(
                                params,
                                chatHead,
                                screenName,
                                fragmentManager
                            )
                            // The drag listener gets the same params object passed to addView,
                            // plus screenName and fragmentManager.
                            chatHeadImageView?.setOnTouchListener(onDragListener)

                            // The network is checked again before auto-opening VoA with the chat
                            // head's model. On the home screen the flag is already cleared, so
                            // only the bubble appears.
                            if (VoaManager.instance!!.isBubbleEnabled && NetworkUtils.isConnected(
                                    chatHead.mContext
                                )
                            ) {
                                VoaManager.instance!!.openVoa(
                                    "sds",
                                    fragmentManager,
                                    chatHead.responseModel
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
