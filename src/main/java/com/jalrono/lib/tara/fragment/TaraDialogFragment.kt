/*
 * Shows a bottom-sheet voice assistant. On each resume it either renders the held VoaResponseModel
 * (taken from the arguments or delivered to voaObserver) or, when none is held, starts a
 * VoaStartTask on the view model. showVoaResponse either shows the response's statement, speech
 * and suggestion cards, or, when the response has no text, routes through the configured handler
 * and dismisses. Spoken queries go from the SpeechRecognizer callbacks into a VoiceQueryTask. The
 * audio singleton's MediaPlayer and the recognizer are rebuilt in onResume and torn down in
 * onPause, running tasks are cancelled in onStop, and a shared preference holds the mute state
 * that the sound switch shows and writes.
 */
package com.jalrono.lib.tara.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.speech.SpeechRecognizer
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrono.analytics.JalronoTracker
import com.jalrono.lib.tara.R
import com.jalrono.lib.tara.TaraConfig
import com.jalrono.lib.tara.audio.AudioCompletionListener
import com.jalrono.lib.tara.audio.AudioPlayerHelper
import com.jalrono.lib.tara.databinding.FragmentTaraDialogBinding
import com.jalrono.lib.tara.interactor.SuggestionProvider
import com.jalrono.lib.tara.model.SuggestionModel
import com.jalrono.lib.tara.model.VoaResponseModel
import com.jalrono.lib.tara.speech.RecognitionListenerAdapter
import com.jalrono.lib.tara.speech.SpeechRecognizerContractImpl
import com.jalrono.lib.tara.speech.SpeechRecognizerHelper
import com.jalrono.lib.tara.viewmodel.JalronoVoiceNavViewModel
import com.jalrono.lib.tara.viewmodel.VoaStartTask
import com.jalrono.lib.tara.viewmodel.VoiceQueryTask
import com.jalrono.lib.utils.StringUtils
import com.squareup.picasso.Picasso
import org.json.JSONObject

/**
 * Lifecycle order matters: onCreate, onCreateDialog and setupDialog run before onResume, so
 * binding exists when initVoice touches it, and srHelper exists only from the first onResume on,
 * which onPause relies on.
 */
class TaraDialogFragment : BottomSheetDialogFragment() {
    private lateinit var srHelper: SpeechRecognizerHelper
    private lateinit var binding: FragmentTaraDialogBinding
    /**
     * Set by onPause; onResume passes its negation to initVoice, so a held response is spoken on
     * the first resume but not after returning from a pause.
     */
    private var resumedFromPause = false
    /**
     * The response currently shown, with null meaning the loading state; seeded from the arguments
     * in onCreate and replaced by each value voaObserver receives.
     */
    private var voaResponseModel: VoaResponseModel? = null

    /**
     * Rendering from LiveData never speaks, since playVoiceText is false here; speech comes only
     * from initVoice with a held response or from unmuting the sound switch.
     */
    private val voaObserver = Observer<VoaResponseModel> { voaResponseModel ->
        this.voaResponseModel = voaResponseModel
        showVoaResponse(false)
    }

    /**
     * Builds the recognition listener and srHelper, shows the loading view and subscribes
     * voaObserver, then either requests a first response or renders the held one;
     * playWelcomeMessage is only used in the second case.
     */
    private fun initVoice(playWelcomeMessage: Boolean) {
        val context = requireContext()

        val speechRecognitionListener: SpeechRecognizerContractImpl =
            object : SpeechRecognizerContractImpl() {
                override fun onBeginningOfSpeech() {
                    binding.listeningIndicator.visibility = View.VISIBLE
                    binding.micButton.visibility = View.GONE
                }

                override fun onEndOfSpeech() {
                    binding.listeningIndicator.visibility = View.GONE
                    binding.micButton.visibility = View.VISIBLE
                    binding.replayButton.visibility = View.GONE
                }

                // Only the first candidate is used, of up to three allowed by MAX_RESULTS in
                // onResume; voiceResults!! throws if the bundle holds no result list.
                override fun onResults(results: Bundle) {
                    val voiceResults = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    var str = ""
                    for (match in voiceResults!!) {
                        str += """
                            $match
                            
                            """.trimIndent()
                    }

                    resumedFromPause = false

                    if (voiceResults.size > 0 && StringUtils.isNotEmpty(voiceResults[0])) {
                        binding.queryText.text = voiceResults[0]
                        val viewModel =
                            ViewModelProviders.of(this@TaraDialogFragment)[JalronoVoiceNavViewModel::class.java]
                        val query = voiceResults[0]
                        // config!! throws when Tara is not configured; a null screenId is sent as
                        // the literal fallback string.
                        val screenId = TaraConfig.config!!.screenId ?: "no_screen_id_set"
                        // Example body for the query "pay bill" on screen "home":
                        // {user_req:{user_query:"pay bill"}, meta:{query_origin:"voice",
                        // screen_id:"home"}}.
                        val requestJson = JSONObject()
                        val userRequest = JSONObject()
                        userRequest.put("user_query", query)
                        val meta = JSONObject()
                        meta.put("query_origin", "voice")
                        meta.put("screen_id", screenId)
                        requestJson.put("user_req", userRequest)
                        requestJson.put("meta", meta)
                        val queryTask = VoiceQueryTask(viewModel, requestJson)
                        // Stored on the view model so onStop can cancel it.
                        viewModel.navigationHelper = queryTask
                        queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    } else {
                        // An empty list or an empty first candidate shows the not-understood
                        // message and sends no request.
                        binding.queryText.setText(R.string.tara_not_undersatand)
                    }
                }
            }

        // Replaces any helper from an earlier resume; onResume attaches a fresh recognizer and
        // intent to it right after this method returns.
        srHelper = SpeechRecognizerHelper(context, speechRecognitionListener)
        binding.micButton.setOnClickListener { srHelper.startListening() }

        showLoading()

        // Subscribes to whichever LiveData the view model holds at this moment; onCreate and
        // showVoaResponse may put a new instance in its place.
        val liveData =
            ViewModelProviders.of(this)[JalronoVoiceNavViewModel::class.java].voaLiveData
        liveData.observe(this, voaObserver)

        // Example: opened with KEY_VOA_RESPONSE, the first resume skips the request and renders
        // that response with speech; opened without it, the loading view stays until voaObserver
        // receives a value.
        if (voaResponseModel == null) {
            // start with fresh call
            val viewModel =
                ViewModelProviders.of(this)[JalronoVoiceNavViewModel::class.java]
            val screenId = TaraConfig.config!!.screenId ?: "no_screen_id_set"
            val requestJson = JSONObject()
            // The start request uses the key "screen", unlike the "screen_id" key in the voice
            // query's meta.
            requestJson.put("screen", screenId)
            requestJson.put("language_code", "en")
            val startTask = VoaStartTask(viewModel, requestJson)
            // Kept as suggestionHelper so onStop can cancel the request.
            viewModel.suggestionHelper = startTask
            startTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            showVoaResponse(playWelcomeMessage)
        }
    }

    /**
     * With no response held this only restores the loading view; otherwise it decides between
     * navigation and rendering from textResponse.
     */
    fun showVoaResponse(playVoiceText: Boolean) {
        val voaData = voaResponseModel
        if (voaData == null) {
            showLoading()
            return
        }
        if (voaData.textResponse == null) {
            // A fresh MutableLiveData is put on the view model before navigating, so a later
            // subscriber does not receive this navigation response again.
            ViewModelProviders.of(this)[JalronoVoiceNavViewModel::class.java].voaLiveData = MutableLiveData()
            val config = TaraConfig.config!!
            val actionConfig = voaData.actionConfig
            val deeplink = actionConfig.deeplinkUrl
            // A deeplink wins over an actionId; with neither, nothing is opened, but the dialog
            // still dismisses.
            if (deeplink != null) {
                config.navigator.router.handler.openDeeplink(deeplink)
            } else {
                val actionId = actionConfig.actionId
                if (actionId != null) {
                    config.navigator.router.handler.openAction(actionId)
                }
            }
            dismiss()
        }
        binding.loadingView.visibility = View.GONE
        binding.responseContainer.visibility = View.VISIBLE
        binding.replayButton.visibility = View.VISIBLE
        binding.replayButton.isEnabled = true
        val response = voaData.textResponse
        if (response != null) {
            val statement = response.statement
            // The statement is treated as HTML markup, not plain text.
            binding.queryText.text = Html.fromHtml(statement)
            if (playVoiceText) {
                AudioPlayerHelper.instance.playText(response.ssml, response.ssmlId)
            }
        }

        // Host-activity suggestions come first, then the response's own; for example, two from the
        // activity and one from the response give three cards in that order.
        val suggestions = voaData.suggestions
        val list = ArrayList<SuggestionModel?>()
        if (requireActivity() is SuggestionProvider) {
            list.addAll((requireActivity() as SuggestionProvider).getSuggestions())
        }
        list.addAll(suggestions)

        if (list.isNotEmpty()) {
            binding.suggestionsLayout.visibility = View.VISIBLE
            binding.suggestionsList.removeAllViews()
            for (suggestion in list) {
                val itemView: View = LayoutInflater.from(context)
                    .inflate(R.layout.view_new_suggestion, null, false)
                val queryTextView = itemView.findViewById<TextView>(R.id.tv_suggestion_text)
                // Every suggestion must have a non-null suggestionText and actionName, or
                // rendering throws.
                queryTextView.text =
                    Html.fromHtml(suggestion!!.suggestionText!!.statement)

                val actionTextView = itemView.findViewById<TextView>(R.id.tv_action_name)
                actionTextView.text =
                    suggestion.actionName!!.statement

                // Without bgImage, the item layout's own image is left as inflated.
                val bgImage = suggestion.bgImage
                if (bgImage != null) {
                    val suggestionImage =
                        itemView.findViewById<ImageView>(R.id.iv_suggestion_image)
                    Picasso.with(requireContext()).load(bgImage).into(suggestionImage)
                }

                itemView.setOnClickListener { openSuggestion(suggestion) }
                binding.suggestionsList.addView(itemView)
            }
        } else {
            // An empty list removes cards from an earlier response and hides the whole section.
            binding.suggestionsList.removeAllViews()
            binding.suggestionsLayout.visibility =
                View.GONE
        }

        binding.listeningIndicator.visibility = View.GONE
        // The mic shows only when the response allows user input; the listening indicator is
        // hidden either way.
        if (voaData.actionConfig
                .userInputAllowed
        ) {
            binding.micButton.visibility = View.VISIBLE
            binding.micButton.isEnabled = true
        } else {
            binding.micButton.visibility = View.GONE
        }

        binding.contentView.visibility = View.VISIBLE
    }

    /** A suggestion opens its deeplink, else its action, through the host's handler. */
    private fun openSuggestion(suggestion: SuggestionModel) {
        val handler = TaraConfig.config!!.navigator.router.handler
        val deeplink = suggestion.suggestionDeeplink
        val actionId = suggestion.suggestionActionId
        if (deeplink != null) {
            handler.openDeeplink(deeplink)
        } else if (actionId != null) {
            handler.openAction(actionId)
        }
        dismiss()
    }

    /**
     * The loading and content views are kept exclusive; showVoaResponse flips both back when a
     * response is rendered.
     */
    private fun showLoading() {
        binding.loadingView.visibility = View.VISIBLE
        binding.contentView.visibility = View.GONE
    }

    /**
     * The switch means "sound on" while the stored flag means muted, so checked is its negation; a
     * missing flag counts as unmuted.
     */
    private fun syncSoundToggle() {
        // fails fast when Tara is not configured
        TaraConfig.config!!
        binding.soundSwitch.isChecked =
            !PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(
                "PREF_TARA_SOUND_STATE_MUTED",
                false
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be present, since requireArguments throws otherwise, but the response key
        // in them is optional.
        if (requireArguments().containsKey("KEY_VOA_RESPONSE")) {
            voaResponseModel =
                requireArguments().getSerializable("KEY_VOA_RESPONSE") as VoaResponseModel
        }

        // Replaces any LiveData kept by a view model that outlived an earlier instance, so a value
        // set before is not delivered to the new observer.
        ViewModelProviders.of(this)[JalronoVoiceNavViewModel::class.java].voaLiveData = MutableLiveData()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val audioPlayerHelper = AudioPlayerHelper.instance
        // A new playingState for each dialog, observed with this fragment as owner: true disables
        // the replay button, while false or null enables it.
        audioPlayerHelper.playingState = MutableLiveData()
        audioPlayerHelper.playingState
            .observe(this, Observer { playing -> binding.replayButton.isEnabled = playing != true })

        // The launch event's label is the screen id or its fallback, and its value tells whether
        // autoLaunch opened the sheet.
        JalronoTracker.getInstance()
            .trackEvent(
                requireContext(), "TaraDialogFragment", "voa_launch", TaraConfig.config!!.screenId ?: "no_screen_id_set",
                if (TaraConfig.config!!.autoLaunch) "voa_auto_launch" else "voa_request_launch"
            )
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Destroys the recognizer, cancels pending audio work, and stops and resets the player; the
     * player itself is released and replaced in the next onResume.
     */
    override fun onPause() {
        super.onPause()

        val helper = srHelper
        if (null != helper.recognizer) {
            helper.recognizer!!.destroy()
        }

        val audioPlayer: AudioPlayerHelper = AudioPlayerHelper.instance
        if (audioPlayer.playTask != null) {
            audioPlayer.playTask!!.cancel(true)
        }
        val mediaPlayer = audioPlayer.mediaPlayer
        if (mediaPlayer != null) {
            mediaPlayer.isPlaying
            mediaPlayer.stop()
            mediaPlayer.reset()
        }
        resumedFromPause = true
    }

    override fun onResume() {
        super.onResume()
        val audioPlayerHelper = AudioPlayerHelper.instance
        // A new player for each resume; the previous one is released first, because onPause only
        // reset it.
        val newMediaPlayer = MediaPlayer()
        audioPlayerHelper.mediaPlayer?.release()
        audioPlayerHelper.mediaPlayer = newMediaPlayer
        newMediaPlayer.setOnPreparedListener(
            MediaPlayer.OnPreparedListener { player ->
                player.start()
                // Setting playingState to true disables the replay button through the observer
                // added in onCreateDialog.
                audioPlayerHelper.playingState.value = true
            }
        )
        audioPlayerHelper.mediaPlayer!!.setOnCompletionListener(AudioCompletionListener(audioPlayerHelper))

        // Same as initVoice(!resumedFromPause).
        if (resumedFromPause) {
            initVoice(false)
        } else {
            initVoice(true)
        }

        // srHelper is only assigned inside initVoice, so this setup must follow that call; the new
        // recognizer takes the place of the one destroyed in onPause.
        val helper = srHelper
        val recognizer = SpeechRecognizer.createSpeechRecognizer(helper.context)
        helper.recognizer = recognizer
        recognizer.setRecognitionListener(RecognitionListenerAdapter(helper))
        helper.recognizerIntent = Intent("android.speech.action.RECOGNIZE_SPEECH")
        helper.recognizerIntent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", "en-in")
        helper.recognizerIntent.putExtra("calling_package", helper.context.packageName)
        helper.recognizerIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
        helper.recognizerIntent.putExtra("calling_package", helper.context.packageName)
        // Caps recognition at three candidates, of which onResults reads only the first.
        helper.recognizerIntent.putExtra("android.speech.extra.MAX_RESULTS", 3)
    }

    /**
     * Requests cancellation of both network tasks, with thread interruption allowed, before the
     * fragment stops.
     */
    override fun onStop() {
        val viewModelProvider =
            ViewModelProviders.of(this)
        val viewModel =
            viewModelProvider[JalronoVoiceNavViewModel::class.java]
        val navigationTask = viewModel.navigationHelper
        if (navigationTask != null) {
            navigationTask.status
            navigationTask.cancel(true)
        }

        val suggestionTask = viewModel.suggestionHelper
        if (suggestionTask != null) {
            suggestionTask.status
            suggestionTask.cancel(true)
        }
        super.onStop()
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // binding is created here rather than in onCreateView, and every other method that touches
        // binding depends on this having run.
        binding = DataBindingUtil.inflate<FragmentTaraDialogBinding>(
            LayoutInflater.from(requireActivity()),
            R.layout.fragment_tara_dialog, null, false
        )!!
        dialog.setContentView(binding.root)

        // make the bottom sheet container transparent
        if (dialog.window != null) {
            val window = dialog.window
            // design_bottom_sheet is the Material bottom-sheet container; clearing its background
            // leaves only the inflated layout's own drawing visible.
            val decorView = window!!.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            decorView.setBackgroundColor(Color.TRANSPARENT)
        }

        // Must follow the inflate above, since it writes to binding.soundSwitch; the listener is
        // attached afterwards, so this initial state does not trigger it.
        syncSoundToggle()
        binding.soundSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                TaraConfig.config!!
                val context: Context = requireContext()
                // Checked means sound on; the muted flag is written synchronously with commit
                // before the audio singleton is changed.
                if (isChecked) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("PREF_TARA_SOUND_STATE_MUTED", false)
                        .commit()
                    AudioPlayerHelper.instance.enabled = true
                } else {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("PREF_TARA_SOUND_STATE_MUTED", true)
                        .commit()
                    // Muting stops speech in progress: the pending play task is cancelled and the
                    // player is reset.
                    val audioPlayer: AudioPlayerHelper = AudioPlayerHelper.instance
                    if (audioPlayer.playTask != null) {
                        audioPlayer.playTask!!.cancel(true)
                    }
                    val mediaPlayer = audioPlayer.mediaPlayer
                    if (mediaPlayer != null) {
                        mediaPlayer.isPlaying
                        mediaPlayer.reset()
                    }
                    AudioPlayerHelper.instance.enabled = false
                }
                // The preference now matches isChecked, so this sets the switch to its current
                // state and does not re-enter the listener.
                syncSoundToggle()

                TaraConfig.config!!
                // Re-reads the flag just written, so this branch runs only on unmute, where it
                // shows and speaks the held text response again.
                if (!PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(
                        "PREF_TARA_SOUND_STATE_MUTED",
                        false
                    )
                ) {
                    // Nothing is shown or spoken while no response is held yet.
                    val response = voaResponseModel?.textResponse
                    if (response != null) {
                        binding.queryText.text = Html.fromHtml(response.statement)
                        AudioPlayerHelper.instance
                            .playText(response.ssml, response.ssmlId)
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Class.getCanonicalName can return null, so the type is nullable.
         */
        val TAG: String? =
            TaraDialogFragment::class.java.canonicalName
    }
}
