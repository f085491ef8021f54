/*
 * Holds everything one toast displays: optional texts, icons and a button, each with an optional
 * click callback, plus a style type, position offset, optional duration and a visibility flag.
 */
package com.jalrono.design.sdk.components.toast

import com.jalrono.design.sdk.components.imageutils.IconImage

data class ToastState(
    val title: String? = null,
    val subTitle: String? = null,
    val leftIcon: IconImage? = null,
    val leftIconClickListener: (() -> Unit)? = null,
    val rightIcon: IconImage? = null,
    val rightIconClickListener: (() -> Unit)? = null,
    val buttonText: String? = null,
    val buttonClickListener: (() -> Unit)? = null,
    val ixiToastType: IxiToastType = IxiToastType.WHITE,
    val positionX: Int = 0,
    val positionY: Int = 0,
    val duration: Long? = null,
    val show: Boolean = true,
)
