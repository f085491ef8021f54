package searchcontainer

import com.jalrono.train.ixitrain.home.home.sections.singlerow.fragment.TrainSearchContainerFragment

/** The collapsed train search form asks its container for the full form. */
class ExpandFormCallback(private val container: TrainSearchContainerFragment) {

    fun onExpand() {
        container.showExpandedForm()
    }
}
