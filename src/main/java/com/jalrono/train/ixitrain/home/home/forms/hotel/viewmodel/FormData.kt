package com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel

/** What the search form shows of the current request: its place, dates and guests, and whether it can be searched. */
data class FormData(
	val location: String,
	val dates: String?,
	val details: String?,
	val isValid: Boolean,
	val textColor: Int
)
