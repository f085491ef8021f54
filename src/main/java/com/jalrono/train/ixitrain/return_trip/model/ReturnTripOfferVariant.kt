/*
 * Maps the offer details in return-trip data to one of three offer variants. resolve delegates to
 * fromOfferStatus, which needs status ISSUED or CREDIT before it looks at the type. fromOfferType
 * reads the type alone.
 */
package com.jalrono.train.ixitrain.return_trip.model

enum class ReturnTripOfferVariant {
    NO_OFFER,
    JALRONO_MONEY,
    ZERO_SERVICE_CHARGE;

    object OfferVariantResolver {
        fun fromOfferStatus(data: ReturnTripData): ReturnTripOfferVariant {
            // Null offer details or any other status gives NO_OFFER; for example, a status of
            // "PENDING" with type "JALRONO_MONEY" still yields NO_OFFER.
            return when (data.offerDetails?.offerStatus) {
                "ISSUED", "CREDIT" -> {
                    when (data.offerDetails?.offerType) {
                        "JALRONO_MONEY" -> JALRONO_MONEY
                        "SERVICE_CHARGE" -> ZERO_SERVICE_CHARGE
                        else -> NO_OFFER
                    }
                }
                else -> NO_OFFER
            }
        }

        /**
         * The status is ignored here, so the same data can give JALRONO_MONEY from this method and
         * NO_OFFER from resolve.
         */
        fun fromOfferType(returnTripData: ReturnTripData): ReturnTripOfferVariant {
            return when (returnTripData.offerDetails?.offerType) {
                "JALRONO_MONEY" -> JALRONO_MONEY
                "SERVICE_CHARGE" -> ZERO_SERVICE_CHARGE
                else -> NO_OFFER
            }
        }
    }

    companion object {
        /**
         * Lets Java callers write ReturnTripOfferVariant.resolve(data) without going through the
         * companion.
         */
        @JvmStatic
        fun resolve(data: ReturnTripData) = OfferVariantResolver.fromOfferStatus(data)
    }
}
