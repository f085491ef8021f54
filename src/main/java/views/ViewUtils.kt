package views

import android.view.View

/** Shows and hides groups of views. */
object ViewUtils {

    @JvmStatic
    fun setVisibility(views: Array<View>, visibility: Int) = views.forEach { it.visibility = visibility }

    @JvmStatic
    fun setVisible(views: Array<View>, visibility: Int) = setVisibility(views, visibility)

    @JvmStatic
    fun showView(views: Array<View>, visibility: Int) = setVisibility(views, visibility)

    @JvmStatic
    fun showViews(views: Array<View>, visibility: Int) = setVisibility(views, visibility)

    @JvmStatic
    fun show(vararg views: View) = setVisibility(arrayOf(*views), View.VISIBLE)

    @JvmStatic
    fun hide(vararg views: View) = setVisibility(arrayOf(*views), View.GONE)

    @JvmStatic
    fun hideAll(views: Array<View>) = setVisibility(views, View.GONE)

    @JvmStatic
    fun hideView(views: Array<View>) = setVisibility(views, View.GONE)

    @JvmStatic
    fun hideViews(vararg views: View) = setVisibility(arrayOf(*views), View.GONE)

    @JvmStatic
    fun setGone(vararg views: View) = setVisibility(arrayOf(*views), View.GONE)

    @JvmStatic
    fun setVisibility(visibility: Int, vararg views: View) = setVisibility(arrayOf(*views), visibility)

    /** Hides the views that the other state of a screen shows. */
    @JvmStatic
    fun toggleViews(vararg views: View) = setVisibility(arrayOf(*views), View.GONE)
}
