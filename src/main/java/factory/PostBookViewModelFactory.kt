package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.jalrono.train.ixitrain.trainbooking.payment.viewmodel.PostBookViewModel

/** Makes the railway booking page's PostBookViewModel. */
class PostBookViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PostBookViewModel() as T
}
