/*
 * Reads the insurance product settings from remote config as JSON and exposes the chosen variant.
 * It also converts variants to and from request parameters. The nested adapter keeps one lazily
 * built InsuranceConfig plus the FC and flex widget models. Each availability check first asks
 * that config for the variant, then reads the matching model: FLEX uses the flex model, FC and
 * ASSURED share the FC model, and UNKNOWN yields false. Because every value sits behind a lazy,
 * remote config is read on first access and the result is cached, so later remote changes are not
 * seen here.
 */
package com.jalrono.train.ixitrain.common.unifiedwidgets

import com.google.gson.Gson
import com.jalrono.mypnrlib.model.train.InsuranceType
import com.jalrono.train.ixitrain.common.unifiedwidgets.fcunifiedwidget.model.FcUnifiedWidgetModel
import com.jalrono.train.ixitrain.common.unifiedwidgets.flexunifiedwidget.model.FlexUnifiedWidgetModel
import insurance.InsuranceProductConfig
import insurance.RequestParams
import remoteconfig.RemoteConfig

class InsuranceConfig {

    object InsuranceConfigAdapter {
        var enabled: Boolean = false

        /**
         * Built on first use, so RemoteConfig is only queried when an FC or ASSURED check actually
         * runs.
         */
        private val fcAttachConfig =
            lazy { FcUnifiedWidgetModel(RemoteConfig.getInstance()) }

        private val flexConfig: Lazy<FlexUnifiedWidgetModel> =
            lazy { FlexUnifiedWidgetModel(RemoteConfig.getInstance()) }

        private val insuranceConfig: Lazy<InsuranceConfig> =
            lazy {
                InsuranceConfig()
            }

        fun isAttachAvailable(): Boolean {
            // For FLEX, attach availability comes from the general isEnabled flag rather than an
            // attach-specific one.
            return when (getInsuranceConfig().getVariantType()) {
                VariantType.FLEX -> {
                    getFlexConfigModel().config.isEnabled
                }
                VariantType.FC, VariantType.ASSURED -> {
                    getFcConfigModel().isAttachAvailable()
                }
                VariantType.UNKNOWN -> {
                    false
                }
            }
        }

        fun isPrimaryAvailable(): Boolean {
            return when (getInsuranceConfig().getVariantType()) {
                VariantType.FLEX -> {
                    getFlexConfigModel().config.isPrimaryAvailable
                }
                VariantType.FC, VariantType.ASSURED -> {
                    getFcConfigModel().fcAttachConfig.isPrimaryAvailable
                }
                VariantType.UNKNOWN -> {
                    false
                }
            }
        }

        fun isSecondaryAvailable(): Boolean {
            return when (getInsuranceConfig().getVariantType()) {
                VariantType.FLEX -> {
                    getFlexConfigModel().config.isSecondaryAvailable
                }
                VariantType.FC, VariantType.ASSURED -> {
                    getFcConfigModel().fcAttachConfig.isSecondaryAvailable
                }
                VariantType.UNKNOWN -> {
                    false
                }
            }
        }

        fun isDefaultSelected(): Boolean =
            when (getInsuranceConfig().getVariantType()) {
                VariantType.FLEX -> {
                    getFlexConfigModel().config.isDefaultSelected
                }
                VariantType.FC, VariantType.ASSURED -> {
                    getFcConfigModel().fcAttachConfig.isDefaultSelected
                }
                VariantType.UNKNOWN -> {
                    false
                }
            }

        fun getFcConfigModel() = fcAttachConfig.getValue()

        fun getFlexConfigModel() = flexConfig.getValue()

        fun getInsuranceConfig() = insuranceConfig.getValue()
    }

    enum class VariantType {
        FLEX,
        FC,
        ASSURED,
        UNKNOWN;

        companion object {
            /**
             * Matching is case-insensitive because the input is upper-cased: "flex" gives FLEX,
             * "foo" gives UNKNOWN. The find runs first, so valueOf only sees a name that exists
             * and cannot throw.
             */
            fun fromName(name: String): VariantType =
                values().find { it.name == name.uppercase() }?.let {
                    valueOf(name.uppercase())
                } ?: UNKNOWN
        }
    }

    /**
     * The variant is fixed once the lazy config below is parsed, so repeated calls always agree.
     */
    fun getVariantType(): VariantType = config.getVariantType()

    // Falls back to the default config when the remote value is missing or has no variant
    val config: InsuranceProductConfig by lazy {
        // If the lookup returns null, Kotlin's toString yields the text "null". Gson then parses
        // that text to a null object, which the takeIf check turns into the default config.
        Gson().fromJson(
            RemoteConfig.getInstance()
                .get("insuranceProduct", null).toString(),
            InsuranceProductConfig::class.java
        ).takeIf { it?.getVariantType() != null } ?: InsuranceProductConfig()
    }

    /**
     * A null argument means "use the configured variant". For example, getRequestParams(null) with
     * a FLEX config gives ASSURED with option 1.
     */
    fun getRequestParams(
        variantType: VariantType?
    ): RequestParams = variantType?.let {
        toRequestParams(variantType)
    } ?: run {
        toRequestParams(getVariantType())
    }

    /**
     * Like getRequestParams, a null argument falls back to the configured variant.
     */
    fun getVariantName(variantType: VariantType?): String = when (variantType ?: getVariantType()) {
        VariantType.FLEX -> "ASSURED FLEX"
        VariantType.FC -> "FREE CANCELLATION"
        VariantType.ASSURED -> "ACME ASSURED"
        VariantType.UNKNOWN -> "UNKNOWN"
    }

    companion object {

        /**
         * ASSURED with option 1 or option 0 maps to FLEX, and ASSURED with option 2 maps to
         * ASSURED. FREE_CANCELLATION with option 1 maps to FC. Every other combination also lands
         * on FC, for example FREE_CANCELLATION with option 2. The function never returns UNKNOWN.
         */
        fun fromRequestParams(requestParams: RequestParams): VariantType =
            when {
                requestParams.insuranceType == InsuranceType.ASSURED &&
                    requestParams.option == 1 -> {
                    VariantType.FLEX
                }

                requestParams.insuranceType == InsuranceType.ASSURED &&
                    requestParams.option == 2 -> {
                    VariantType.ASSURED
                }

                requestParams.insuranceType == InsuranceType.FREE_CANCELLATION &&
                    requestParams.option == 1 -> {
                    VariantType.FC
                }

                requestParams.insuranceType == InsuranceType.ASSURED &&
                    requestParams.option == 0 -> {
                    VariantType.FLEX
                }

                else -> {
                    VariantType.FC
                }
            }

        /**
         * UNKNOWN gets the same parameters as FC. A round trip through fromRequestParams therefore
         * turns UNKNOWN into FC, while FLEX, FC and ASSURED come back unchanged.
         */
        fun toRequestParams(variantType: VariantType): RequestParams = when (variantType) {
            VariantType.FLEX -> {
                RequestParams(
                    insuranceType = InsuranceType.ASSURED,
                    option = 1
                )
            }
            VariantType.FC -> {
                RequestParams(
                    insuranceType = InsuranceType.FREE_CANCELLATION,
                    option = 1
                )
            }
            VariantType.ASSURED -> {
                RequestParams(
                    insuranceType = InsuranceType.ASSURED,
                    option = 2
                )
            }
            VariantType.UNKNOWN -> {
                RequestParams(
                    insuranceType = InsuranceType.FREE_CANCELLATION,
                    option = 1
                )
            }
        }
    }
}
