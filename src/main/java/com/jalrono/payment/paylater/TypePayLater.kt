package com.jalrono.payment.paylater

import com.jalrono.payment.paylater.simpl.SimplInfoModel
import java.io.Serializable

/** The pay-later options of a transaction; either may be absent. */
class TypePayLater(val lazyPayOption: LazyPay?, val simplInfoModel: SimplInfoModel?) : Serializable
