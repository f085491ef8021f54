/*
 * Tracks whether FC onboarding is visible, as LiveData, and which source the FC selection came
 * from, held in memory. Both are persisted to the "home_page_onboarding" shared preferences, and
 * the source is also kept as a tracking attribute. Visibility starts null and is loaded from
 * OnboardingPrefs on the first getOnboardingVisible call; savePreference and clearOnboardingState
 * overwrite it later. Which stored keys get cleared depends on the variant from
 * InsuranceConfigAdapter, and UNKNOWN always clears. The source is read from memory first and
 * falls back to the tracking attribute.
 */
package com.jalrono.train.ixitrain.common.unifiedwidgets.fcunifiedwidget

import androidx.lifecycle.MutableLiveData
import com.jalrono.train.ixitrain.TrainApplication
import com.jalrono.train.ixitrain.common.unifiedwidgets.InsuranceConfig
import com.jalrono.train.ixitrain.trainbooking.helpers.TrainBookingTrackingHelper
import onboarding.OnboardingPrefs

object FcUnifiedWidgetState {
    /**
     * A null value means "not loaded yet", which getOnboardingVisible relies on to load it lazily.
     */
    private val onboardingVisible = MutableLiveData<Boolean>(null)
    private var selectedSource: String? = null
    /**
     * The LiveData is updated even when shouldSave is false. Setting value directly requires the
     * main thread under LiveData's rules.
     */
    fun savePreference(isOnboardingVisible: Boolean, shouldSave: Boolean) {
        this.onboardingVisible.value = isOnboardingVisible

        // The choice is persisted only when attach is available for the current variant
        if (shouldSave) {
            if (InsuranceConfig.InsuranceConfigAdapter.isAttachAvailable()) {
                val context = TrainApplication.getAppContext()
                val prefs = context.getSharedPreferences("home_page_onboarding", 0)
                val editor = prefs.edit()
                editor.putBoolean("KEY_FC_PREF", isOnboardingVisible)
                // The time of the last interaction is stored alongside the preference in the same
                // edit.
                editor.putLong(
                    "KEY_FC_CONFIRMATION_LAST_INTERACTION",
                    System.currentTimeMillis()
                )
                editor.apply()
            }
        }
    }

    fun clearOnboardingState() {
        // First pass: the stored source is cleared only if the active variant's model asks for it,
        // or if the variant is UNKNOWN.
        if (when (InsuranceConfig.InsuranceConfigAdapter.getInsuranceConfig().getVariantType()) {
            InsuranceConfig.VariantType.FLEX -> {
                InsuranceConfig.InsuranceConfigAdapter.getFlexConfigModel().config.shouldClearSource()
            }
            InsuranceConfig.VariantType.FC, InsuranceConfig.VariantType.ASSURED -> {
                InsuranceConfig.InsuranceConfigAdapter.getFcConfigModel().fcAttachConfig.shouldClearSource()
            }

            InsuranceConfig.VariantType.UNKNOWN -> {
                true
            }
        }
        ) {
            onboardingVisible.value = false
            val context = TrainApplication.getAppContext()
            val prefs = context.getSharedPreferences("home_page_onboarding", 0)

            val editor = prefs.edit()
            editor.remove("KEY_FC_SOURCE")
            // The in-memory source is reset too; otherwise getSelectedSource would keep returning
            // it ahead of the tracking attribute.
            selectedSource = null
            TrainBookingTrackingHelper.removeAttribute(context, "train_fc_selected_source")
            editor.apply()
        }

        // Second pass: if the variant's model asks to clear the preference, the source keys are
        // removed again and then KEY_FC_PREF itself.
        if (when (InsuranceConfig.InsuranceConfigAdapter.getInsuranceConfig().getVariantType()) {
            InsuranceConfig.VariantType.FLEX -> {
                InsuranceConfig.InsuranceConfigAdapter.getFlexConfigModel().config.shouldClearPreference()
            }
            InsuranceConfig.VariantType.FC,
            InsuranceConfig.VariantType.ASSURED -> {
                InsuranceConfig.InsuranceConfigAdapter.getFcConfigModel().fcAttachConfig.shouldClearPreference()
            }
            InsuranceConfig.VariantType.UNKNOWN -> {
                true
            }
        }
        ) {
            onboardingVisible.value = false
            val context = TrainApplication.getAppContext()
            var prefs = context.getSharedPreferences("home_page_onboarding", 0)

            var editor = prefs.edit()
            editor.remove("KEY_FC_SOURCE")
            TrainBookingTrackingHelper.removeAttribute(context, "train_fc_selected_source")
            editor.apply()

            prefs = context.getSharedPreferences("home_page_onboarding", 0)
            editor = prefs.edit()
            editor.remove("KEY_FC_PREF")
            // commit writes synchronously and blocks until done, unlike the apply calls above,
            // which write in the background.
            editor.commit()
        }
    }

    fun getOnboardingVisible(): MutableLiveData<Boolean> {
        // Only the first call reads OnboardingPrefs. Later calls return the same LiveData instance
        // with whatever value it has been given since.
        if (onboardingVisible.value == null) {
            val context = TrainApplication.getAppContext()
            onboardingVisible.value = OnboardingPrefs.isOnboardingVisible(context)
        }

        return onboardingVisible
    }

    fun setSelectedSource(selectedAnyWhere: String?) {
        selectedSource = selectedAnyWhere
        TrainBookingTrackingHelper.saveAttribute(
            TrainApplication.getAppContext(),
            "train_fc_selected_source",
            selectedAnyWhere
        )

        // A Perpetual source is kept in memory and in tracking but is not written to
        // KEY_FC_SOURCE. Any previously stored source therefore stays in place.
        if (selectedAnyWhere != Source.Perpetual.getValue()) {
            val context = TrainApplication.getAppContext()
            val prefs = context.getSharedPreferences("home_page_onboarding", 0)
            val editor = prefs.edit()
            editor.putString("KEY_FC_SOURCE", selectedAnyWhere)
            editor.apply()
        }
    }

    fun getSelectedSource(): String? {
        val trackingAttributes = TrainBookingTrackingHelper.getAttributes(TrainApplication.getAppContext())
        // The memory value wins. After a process restart it is null, so the tracking attribute is
        // used instead.
        return selectedSource
            ?: trackingAttributes
            ?.get("train_fc_selected_source") as String?
    }

    /**
     * The enum's value is the display text that callers pass to setSelectedSource and compare
     * against, as with Perpetual above.
     */
    enum class Source(private val value: String) {
        PaymentsPage("Payment Screen"),
        FCPage("FC Page"),
        HomePageCard("Homepage Card"),
        HomePageForm("HomePage Form"),
        SRP("SRP"),
        ExpressCheckout("Express Card"),
        Perpetual("Perpetual"),
        ResumeBooking("Resume booking"),
        PopUp("Pop Up"),
        PopUpV2("Pop Up V2"),
        StickyNudge("Sticky Nudge"),
        TrainDetailPage("Train Detail Page");

        fun getValue() = this.value
    }
}
