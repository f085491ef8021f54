package com.jalrono.train.ixitrain.home.home.sections.singlerow.fragment

import androidx.fragment.app.Fragment

/** The home's single-row section, whose train search is TrainSearchContainerFragment (tagged with this class's name). */
class SingleRowFragment : Fragment()
