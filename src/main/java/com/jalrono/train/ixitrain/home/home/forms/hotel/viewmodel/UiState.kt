package com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel

import com.jalrono.train.ixitrain.entertainment2.posts.MessageItem

/** The state of a list that loads: loading, its data, or the message of why it could not load. */
sealed class UiState<out T>

class Loading(val progress: Int) : UiState<Nothing>()

class Success<out T>(val data: T) : UiState<T>()

class Error(val message: MessageItem) : UiState<Nothing>()
