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
}
