/*
 * Declares an empty abstract class that carries Compose stability metadata.
 */
package com.jalrono.train.ixitrain.home.home.common.di;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public abstract class HomeFragmentInjectorModule {
}
