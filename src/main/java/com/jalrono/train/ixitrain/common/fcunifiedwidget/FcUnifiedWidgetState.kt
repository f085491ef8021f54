/*
 * Process-wide holder for two settings shared across screens: whether FC is enabled and which
 * source selected it. The enabled flag is a LiveData that getFcEnabled reads lazily from the
 * home_page_onboarding preferences, and after that only setFcEnabled changes it. The source is
 * held in memory first, with the tracking attribution as the fallback when nothing is held.
 */
package com.jalrono.train.ixitrain.common.fcunifiedwidget

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalrono.train.ixitrain.TrainApplication
import com.jalrono.train.ixitrain.trainbooking.helpers.TrainBookingTrackingHelper

object FcUnifiedWidgetState {
    // Loaded lazily from preferences on first access
    private val fcEnabled: MutableLiveData<Boolean?> = MutableLiveData(null)

    /**
     * LiveData.value may only be set on the main thread, so this method and setFcEnabled must be
     * called there; once the value is non-null, preferences are not read again.
     */
    fun getFcEnabled(): LiveData<Boolean?> {
        if (fcEnabled.value == null) {
            val sp = TrainApplication.getAppContext().getSharedPreferences(
                "home_page_onboarding",
                Context.MODE_PRIVATE
            )
            fcEnabled.value = sp.getBoolean("KEY_FC_PREF", false)
        }
        return fcEnabled
    }

    private var selectedSource: String? = null

    fun getSelectedSource(): String? {
        val attributionData = TrainBookingTrackingHelper.getAttributionData(
            TrainApplication.getAppContext()
        )
        return selectedSource ?: attributionData?.get(
            "train_fc_selected_source"
        ) as String?
    }

    /**
     * With shouldStore false only observers see the change; the stored preference keeps its old
     * value for the next lazy load in a new process.
     */
    fun setFcEnabled(value: Boolean, shouldStore: Boolean) {
        fcEnabled.value = value
        if (shouldStore) {
            val sp = TrainApplication.getAppContext().getSharedPreferences(
                "home_page_onboarding",
                Context.MODE_PRIVATE
            )
            val spe = sp.edit()
            spe.putBoolean("KEY_FC_PREF", value)
            spe.apply()
        }
    }

    // Keeps the selected source in memory and in the tracking attributes;
    // every source except Perpetual is also stored in preferences
    fun setSelectedSource(source: String?) {
        selectedSource = source
        TrainBookingTrackingHelper.putAttribution(
            TrainApplication.getAppContext(),
            "train_fc_selected_source",
            source
        )
        // A null source also differs from Perpetual, so it is written too, and putString with null
        // clears KEY_FC_SOURCE in SharedPreferences.
        if (source != Source.Perpetual.getValue()) {
            val sp = TrainApplication.getAppContext().getSharedPreferences(
                "home_page_onboarding",
                Context.MODE_PRIVATE
            )
            val spe = sp.edit()
            spe.putString("KEY_FC_SOURCE", source)
            spe.apply()
        }
    }

    enum class Source(private val value: String) {
        PaymentsPage("Payment Screen"), FCPage("FC Page"), HomePageCard("Homepage Card"),
        HomePageForm("HomePage Form"),
        SRP("SRP"),
        ExpressCheckout("Express Card"),
        Perpetual("Perpetual"),
        ResumeBooking("Resume booking");

        fun getValue(): String {
            return value
        }
    }
}
