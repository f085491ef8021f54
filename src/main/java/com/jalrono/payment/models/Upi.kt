package com.jalrono.payment.models

/** A UPI payment: by an app on the phone (UpiIntent) or by a collect request to an id (UpiCollect). */
abstract class Upi : PaymentDataModel()
