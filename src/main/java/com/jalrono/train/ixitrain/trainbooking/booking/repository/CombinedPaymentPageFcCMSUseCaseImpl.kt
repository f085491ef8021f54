/*
 * Builds the free-cancellation CMS content for the payment page from three repositories and
 * delivers it through LiveData. The eligibility check runs first, and any result other than
 * Success ends the work with a Failure. Payment page data and CMS content are then fetched
 * concurrently. When the payment page call succeeds, its cancellation options overwrite the
 * opted-in and opted-out headings and subtitles of the CMS object in place. When it fails, the CMS
 * content is posted unchanged.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import bookingrepository.CombinedPaymentPageFcCMSUseCase
import bookingrepository.PaymentPageDataRepository
import com.jalrono.train.ixitrain.common.fcunifiedwidget.model.FcCMSContent
import fcwidget.FcUnifiedWidgetRepository
import freecancellation.FreeCancellationRepository
import freecancellationrequest.FreeCancellationEligibilityRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import resource.Resource

class CombinedPaymentPageFcCMSUseCaseImpl(
    private val paymentPageDataRepository: PaymentPageDataRepository,
    private val fcUnifiedWidgetRepository: FcUnifiedWidgetRepository,
    private val freeCancellationRepository: FreeCancellationRepository,
) : CombinedPaymentPageFcCMSUseCase {

    override fun getPaymentPageData(
        tripId: String,
        languageCode: String?,
        freeCancellationEligibilityRequest: FreeCancellationEligibilityRequest
    ): LiveData<Resource<FcCMSContent>> {
        // The LiveData is returned at once and filled later from the background coroutine, which
        // is why every update uses postValue rather than setValue.
        val paymentPageLiveData = MutableLiveData<Resource<FcCMSContent>>()
        CoroutineScope(Dispatchers.IO).launch {
            val freeCancellationEligibilityData =
                async { freeCancellationRepository.getFreeCancellationEligibility(freeCancellationEligibilityRequest) }

            // Only Resource.Success counts as eligible. Any other Resource result stops the
            // coroutine before the payment page or CMS requests are started.
            if (freeCancellationEligibilityData.await() !is Resource.Success) {
                paymentPageLiveData.postValue(
                    Resource.Failure(
                        null,
                        Exception("User not eligible")
                    )
                )
                return@launch
            }

            // These two requests start only after eligibility passes, and they run concurrently.
            // Each is awaited before the results are combined.
            val paymentPageData = async { paymentPageDataRepository.getPaymentPageData(tripId) }
            val fcCMSData = async { fcUnifiedWidgetRepository.getFcCmsContent(languageCode) }

            val paymentPageDataResult = paymentPageData.await()
            val fcCMSDataResult = fcCMSData.await()
            if (paymentPageDataResult is Resource.Success) {
                val paymentPageResponse = paymentPageDataResult.data
                val cancellationOptions =
                    paymentPageResponse?.freeCancellationOptions
                // The apply block changes the fetched CMS object itself. A heading replaces a
                // title only when both the option and its heading are non-null. For example, if
                // optedIn has heading "A" and a null text, the title becomes "A" and the existing
                // subtitles stay.
                val fcCMSResponse = fcCMSDataResult.data?.apply {
                    // override CMS content if FC options
                    this.fcOptedIn.title = cancellationOptions?.optedIn?.heading ?: fcOptedIn.title
                    cancellationOptions?.optedIn?.text?.let {
                        // Any text from the payment page replaces all CMS subtitles with a single
                        // entry rather than adding to them.
                        this.fcOptedIn.subTitles =
                            listOf(FcCMSContent.FcOptedIn.SubTitle(text = it))
                    }
                    this.fcOptedOut.title = cancellationOptions?.optedOut?.heading ?: fcOptedOut.title
                    cancellationOptions?.optedOut?.text?.let {
                        this.fcOptedOut.subTitles =
                            listOf(FcCMSContent.FcOptedOut.SubTitle(text = it))
                    }
                } ?: run {
                    // Reached when the payment page succeeded but no CMS data came back. The
                    // override cannot be applied, so a Failure is posted instead.
                    paymentPageLiveData.postValue(
                        Resource.Failure(
                            null,
                            Exception("CMS content unavailable")
                        )
                    )
                    return@launch
                }
                paymentPageLiveData.postValue(Resource.Success(fcCMSResponse))
            } else {
                // On payment page failure, the CMS content is used as fetched, with no overrides.
                fcCMSDataResult.data?.let {
                    paymentPageLiveData.postValue(
                        Resource.Success(it)
                    )
                }
            }
        }

        return paymentPageLiveData
    }

}
