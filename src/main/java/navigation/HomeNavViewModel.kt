package navigation

import androidx.lifecycle.ViewModel

/** The home screen's navigation, shared by its sections through the activity that holds them. */
class HomeNavViewModel : ViewModel()
