/*
 * Hosts one of two train search forms inside a single frame and picks which one to show when the
 * view is created. The section passed in arguments decides first: only an explicit collapsed flag
 * allows the collapsed form. Even then, the collapsed form appears only if a remote config entry
 * enables it or a previous search exists. Otherwise the expanded form is placed. Both child
 * fragments are built and given callback objects up front, so either one can be swapped in later
 * through showExpandedForm.
 */
package com.jalrono.train.ixitrain.home.home.sections.singlerow.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import collapsedsearch.CollapsedTrainSearchFragment
import collapsedsearch.SearchFormFeature
import collapsedsearch.TrainSearchFormConfig
import com.google.gson.Gson
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.home.home.common.data.model.HomePageData
import com.jalrono.train.ixitrain.trainbooking.search.ui.IrctcBrandingThemeType
import navigation.HomeNavViewModel
import config.RemoteConfig
import searchcontainer.CollapsedCallbacks
import searchcontainer.ExpandFormCallback
import searchcontainer.ExpandedCallbacks
import unnamed.SearchHistory
import trainsearch.ExpandedTrainSearchFragment

class TrainSearchContainerFragment : Fragment() {

    /**
     * Each value carries a display label, which is readable only through getText.
     */
    enum class Source(private val text: String) {
        HOME_PAGE_COLLAPSED_TRAIN_SEARCH_WIDGET("Collapsed Search Form"),
        HOME_PAGE_EXPANDED_TRAIN_SEARCH_WIDGET("Expanded Search Form"),
        ;

        fun getText(): String {
            return text
        }
    }

    companion object {
        val TAG = SingleRowFragment::class.java.canonicalName
    }

    /**
     * Records which child is in the frame; it becomes true after the collapsed commit and false in
     * showExpandedForm.
     */
    private var showingCollapsed: Boolean = true
    lateinit var rootLayout: FrameLayout
    lateinit var collapsedTrainSearchContainerFragment: CollapsedTrainSearchFragment
    lateinit var expandedTrainSearchContainerFragment: ExpandedTrainSearchFragment
    lateinit var section: HomePageData.View.Section
    /**
     * Resolved on first access and scoped to the host activity, so other fragments of that
     * activity share the same instance; it is null if the fragment has no activity at that point.
     */
    private val _homeNavViewModel: HomeNavViewModel? by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(HomeNavViewModel::class.java)
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the arguments are missing or hold no Section under KEY_SECTION, so
        // callers must supply one.
        section = arguments?.getSerializable("KEY_SECTION") as HomePageData.View.Section
        rootLayout = view.findViewById(R.id.fl_root_train_search)
        collapsedTrainSearchContainerFragment = CollapsedTrainSearchFragment()


        // The new UI flag falls back to false both when the key is absent and when the fragment
        // has no arguments.
        expandedTrainSearchContainerFragment = ExpandedTrainSearchFragment.newInstance(
            null,
            SearchFormFeature.instance.isEnabled(),
            IrctcBrandingThemeType.LIGHT_THEME,
            arguments?.getBoolean("ENABLE_NEW_UI", false)?:false
        )
        // The callback objects receive this fragment and are attached to both children before
        // either child is committed.
        collapsedTrainSearchContainerFragment.expandCallback = ExpandFormCallback(this)
        collapsedTrainSearchContainerFragment.collapsedCallbacks = CollapsedCallbacks(this)
        expandedTrainSearchContainerFragment.expandedCallbacks = ExpandedCallbacks(this)
        val trainSearchConfig =
            RemoteConfig.getInstance().getJSONObject("trainSearchFormConfig", null)

        val collapsedConfigJson = trainSearchConfig?.optJSONObject("collapsedForm")
        // isCollapsed() can return null, and only a true value takes this branch; null or false go
        // straight to the expanded form.
        if (section.isCollapsed() != null && section.isCollapsed() == true) {
            // A missing collapsedForm key makes getJSONObject throw, and runCatching turns that
            // into null. For example, a config without collapsedForm yields a null config here, so
            // the collapsed form then depends only on search history.
            val trainCollapsedSearchConfig =
                run { RemoteConfig.getInstance().getJSONObject("trainSearchFormConfig", null) }?.let {
                    kotlin.runCatching {
                        it.getJSONObject("collapsedForm")
                    }.getOrNull()
                }?.let {
                    Gson().fromJson(
                        it.toString(),
                        TrainSearchFormConfig::class.java
                    )
                }
            // Collapsed form is shown when enabled by config or when a previous search exists
            if (trainCollapsedSearchConfig?.isEnabled == true || SearchHistory.getLatest(requireContext()) != null) {
                // replace removes any child already in the frame. commitAllowingStateLoss still
                // commits after state has been saved, but such a change may not survive a restore.
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.fl_root_train_search, collapsedTrainSearchContainerFragment)
                    .commitAllowingStateLoss()
                showingCollapsed = true
            } else {
                showExpandedForm()
            }
        } else {
            showExpandedForm()
        }


    }

    /**
     * Public so that code holding this fragment can switch from the collapsed form to the expanded
     * one after creation; replace drops the collapsed child.
     */
    fun showExpandedForm() {
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fl_root_train_search, expandedTrainSearchContainerFragment)
            .commitAllowingStateLoss()
        showingCollapsed = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout must contain fl_root_train_search, because onViewCreated looks it up
        // and commits children into it.
        return inflater.inflate(R.layout.fragment_train_search_container, container, false)
    }

}
