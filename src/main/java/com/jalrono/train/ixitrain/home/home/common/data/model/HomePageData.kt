package com.jalrono.train.ixitrain.home.home.common.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The home page as the server lays it out: its views and their sections. */
class HomePageData {

    class View {

        /** One section of a home view; a search section may start collapsed. */
        class Section(
            @field:SerializedName("collapsed")
            private val collapsed: Boolean? = null
        ) : Serializable {

            fun isCollapsed(): Boolean? = collapsed
        }
    }
}
