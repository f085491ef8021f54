/*
 * Decides which booking quotas appear as tabs and which appear as badges, based on remote config
 * and the mode. It also offers lookups over the tab list. The constructor reads the config once,
 * and tabQuotas and badgeQuotas stay fixed after that. Companion helpers order quotas by a
 * configured abbreviation list, test the Tatkal badge time window and match the GN or TQ codes.
 */
package com.jalrono.train.ixitrain.trainbooking.listing

import androidx.fragment.app.FragmentActivity

import com.jalrono.train.ixitrain.model.Quota
import com.jalrono.train.ixitrain.trainbooking.search.models.TrainFormTatkalBadgeConfig
import com.jalrono.train.ixitrain.trainoptions.TrainOptionsConfigProvider

import quotalist.QuotaHelper

import quotatab.QuotaAbbreviation

import remoteconfig.RemoteConfig

import syncinfo.TrainSyncInfo

import trainform.TatkalBadgeConfigProvider

import java.util.Date

class QuotaTabHelper(fragmentActivity: FragmentActivity, mode: Mode) {

    companion object {
        /**
         * Its code "GN" is one of the two codes that isGnOrTq matches.
         */
        val GENERAL_QUOTA = Quota("GN", "General")

        fun isTatkalShowTime(): Boolean {
            val config: TrainFormTatkalBadgeConfig = TatkalBadgeConfigProvider.getTatkalBadgeConfig()
            val lastTrainsAPISyncTime = TrainSyncInfo.getLastTrainsApiSyncTime().time
            // Elapsed time is measured in milliseconds from the last trains API sync, because
            // Date.time is in milliseconds.
            val elapsedTime = Date().time - lastTrainsAPISyncTime
            // The window is half-open: with start 0 and end 3600000, the badge shows from 0 up to
            // 3599999 ms after the sync.
            return elapsedTime >= config.showStartTime && elapsedTime < config.showEndTime
        }

        // Keeps the quotas in the order of the abbreviation list, each labelled with its abbreviation
        fun filterQuotasByAbbrev(quotas: ArrayList<Quota>, listOfAbbrev: List<QuotaAbbreviation>): ArrayList<Quota> {
            return ArrayList<Quota>().apply {
                listOfAbbrev.forEach { abbrev ->
                    val toAdd = quotas.filter { quota ->
                        abbrev.quota == quota.quota
                    }
                    // For each abbreviation, the first quota with the same code gets that
                    // abbreviation and is added. Later quotas with the same code are ignored, and
                    // abbreviations with no matching quota are skipped.
                    if (toAdd.isNotEmpty()) {
                        toAdd.first().setAbbrev(abbrev.abbrev)
                        add(toAdd.first())
                    }
                }
            }
        }

        fun isGnOrTq(quota: Quota?): Boolean {
            // A null quota gives a null code, which is not in the list, so the result is false.
            return listOf("GN", "TQ").contains(quota?.quota)
        }
    }

    enum class Mode {
        NORMAL,
        SEAT_AVAILABILITY
    }

    val tabQuotas: List<Quota>
    val badgeQuotas: List<Quota>

    init {
        val configFromRemoteConfig = QuotaTabConfigProvider(RemoteConfig.getInstance()).config.value
        // NORMAL mode depends on the quota tab config's own switch.
        tabQuotas = if (configFromRemoteConfig.isEnabled && mode == Mode.NORMAL) {
            filterQuotasByAbbrev(QuotaHelper.getInstance().getQuotas(fragmentActivity), configFromRemoteConfig.quotaTabs).toMutableList()
        } else if (TrainOptionsConfigProvider(RemoteConfig.getInstance()).getConfig().getQuotaTabEnabled() && mode == Mode.SEAT_AVAILABILITY) {
            filterQuotasByAbbrev(QuotaHelper.getInstance().getQuotas(fragmentActivity), configFromRemoteConfig.quotaTabs).toMutableList()
        } else {
            // Any other combination, e.g. NORMAL mode with the config disabled, yields no tabs.
            emptyList()
        }
        // Badges depend only on the config switch, whatever the mode.
        badgeQuotas = if (configFromRemoteConfig.isEnabled) filterQuotasByAbbrev(QuotaHelper.getInstance().getQuotas(fragmentActivity), configFromRemoteConfig.quotaBadges).toMutableList() else emptyList()
    }

    fun containsQuota(selectedQuota: Quota): Boolean {
        // Matches by quota code, whereas indexOfQuota relies on Quota's own equality.
        return tabQuotas.any { it.quota == selectedQuota.quota }
    }

    fun indexOfQuota(selectedQuota: Quota): Int {
        // A quota that is not in the list maps to 0, the first tab, and an empty tab list also
        // gives 0.
        return tabQuotas.indexOf(selectedQuota).let { if (it == -1) 0 else it }
    }

}
