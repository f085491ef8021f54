package injection

import dagger.android.AndroidInjector

/** A screen that injects the screens it holds. */
interface InjectorProvider {
    fun androidInjector(): AndroidInjector<Any>
}
