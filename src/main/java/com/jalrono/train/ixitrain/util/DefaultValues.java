/*
 * Holds one shared boxed Integer constant, 1, for callers.
 */
package com.jalrono.train.ixitrain.util;

public final class DefaultValues {
	
	public static final Integer ONE=1;

}
