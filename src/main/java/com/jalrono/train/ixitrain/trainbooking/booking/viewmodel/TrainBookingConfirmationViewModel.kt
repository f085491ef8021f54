/*
 * Holds the confirmation screen's observable state: loading and session flags, availability nudge
 * data and the launch source. The three use cases are public properties that nothing here calls.
 * Both nudge helpers read nudgeData, which has to be assigned before either is called.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalrono.train.ixitrain.trainbooking.availabilty.model.AvailabilityNudge

import paymentcms.CombinedPaymentPageFcCMSUseCase

import usecase.FcFareInfoUseCase
import usecase.InsuranceProductStaticContentUseCase

/**
 * View model for the Train Booking Confirmation
 * */
class TrainBookingConfirmationViewModel(
    val combinedPaymentPageFcCMSUseCase: CombinedPaymentPageFcCMSUseCase,
    val fcFareInfoUseCase: FcFareInfoUseCase,
    val insuranceProductStaticContentUseCase: InsuranceProductStaticContentUseCase
) : ViewModel() {

    /**
     * Holds elements of any type, since its element type is Any.
     */
    var pendingList = arrayListOf<Any>()

    val loadingLiveData = MutableLiveData<Boolean>()
    /** False once the booking session has run out. */
    val sessionActive = MutableLiveData<Boolean>()
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so
     * getNudgeTotal and extractNudgeDigits need it set first.
     */
    lateinit var nudgeData: AvailabilityNudge
    var nudgeVisible = false
    val nudgeLiveData = MutableLiveData<AvailabilityNudge>()
    /**
     * Points to the same object as nudgeLiveData and is still typed as MutableLiveData.
     */
    val nudgeLiveDataView = nudgeLiveData
    /**
     * Adds the two counts, e.g. primaryCount 3 and secondaryCount 5 give 8.
     */
    fun getNudgeTotal(): Int{
        return nudgeData.primaryCount + nudgeData.secondaryCount
    }
    fun extractNudgeDigits(): String {
        // Keeps every digit and joins them, e.g. "3 left, 12 booked" becomes "312"; text without
        // digits gives an empty string.
        return nudgeData.text.filter { it.isDigit() }
    }
    enum class LaunchSource {
        FC,
        IM
    }

    /**
     * Pairs the launch source with an optional string value that may be null.
     */
    val launchSourceLiveData = MutableLiveData<Pair<LaunchSource, String?>>()


}
