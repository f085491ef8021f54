package com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * A view model whose work runs in [coroutineScope] on the main thread; clearing the view model
 * cancels what is still running.
 */
abstract class BaseViewModel : ViewModel() {

	private val job = Job()

	protected val coroutineScope = CoroutineScope(Dispatchers.Main + job)

	override fun onCleared() {
		super.onCleared()
		job.cancel()
	}
}
