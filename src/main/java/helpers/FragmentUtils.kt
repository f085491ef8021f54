package helpers

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtils {
    /** The fragment under this tag, or a new one added into the container. */
    @JvmStatic
    fun <T : Fragment> findOrAddFragment(manager: FragmentManager, tag: String, containerId: Int, create: () -> T): T {
        @Suppress("UNCHECKED_CAST")
        val found = manager.findFragmentByTag(tag) as T?
        if (found != null) return found
        val fragment = create()
        manager.beginTransaction().add(containerId, fragment, tag).commitNow()
        return fragment
    }

    /** Removes the fragment under this tag, if there is one. */
    @JvmStatic
    fun remove(manager: FragmentManager, tag: String) {
        manager.findFragmentByTag(tag)?.let { manager.beginTransaction().remove(it).commitAllowingStateLoss() }
    }

    /** Adds a new fragment into the container unless one is under this tag. */
    @JvmStatic
    fun addIfAbsent(manager: FragmentManager, tag: String, containerId: Int, create: () -> Fragment) {
        if (manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction().add(containerId, create(), tag).commitAllowingStateLoss()
        }
    }

    /** Puts a new fragment in place of the container's unless one is under this tag. */
    @JvmStatic
    fun replaceIfAbsent(manager: FragmentManager, tag: String, containerId: Int, create: () -> Fragment) {
        if (manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction().replace(containerId, create(), tag).commitAllowingStateLoss()
        }
    }
}
