package com.jalrono.train.ixitrain.crosssell

import androidx.lifecycle.Observer

/**
 * Hands a search form the latest of its stored searches (of the count it asked for) once they are
 * read, so the form opens on the route last searched.
 */
class RecentSearchObserver<T>(private val form: Form<T>, private val count: Int) : Observer<List<T>> {

    interface Form<T> {
        fun onRecentSearch(search: T)
    }

    override fun onChanged(searches: List<T>?) {
        searches?.take(count)?.firstOrNull()?.let { form.onRecentSearch(it) }
    }
}
