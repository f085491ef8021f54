/*
 * Hosts a bottom sheet as an Android view whose Compose content is built from the state kept by
 * its base class. Each time ComponentContent runs, it reads the current state value and turns the
 * enum alignment into a Compose alignment. It then hands the values and callbacks to the shared
 * composable sheet, which lays them out.
 */
package com.jalrono.design.sdk.components.bottomsheets

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.jalrono.design.sdk.components.bottomsheets.base.BaseBottomSheet
import com.jalrono.design.sdk.components.bottomsheets.composable.BaseComposableBottomSheet

class IxiBottomSheetView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseBottomSheet(context, attrs, defStyleAttr) {

    /**
     * Alignment options for the optional action icon within the bottom sheet.
     */
    public enum class ActionIconAlignment {
        START, END
    }

    @Composable
    override fun ComponentContent() {
        // state.value is read once here, so every argument below comes from the same state object.
        with(state.value) {
            // The when has no else branch, so a new alignment value needs a branch here.
            val alignment = when (iconAlignment) {
                ActionIconAlignment.START -> Alignment.CenterStart
                ActionIconAlignment.END -> Alignment.CenterEnd
            }

            BaseComposableBottomSheet(
                iconRes = iconRes,
                title = title,
                titleRes = titleRes,
                subtitle = subtitle,
                description = description,
                descriptionContentDescription = descriptionContentDescription,
                primaryButtonLabel = primaryLabel,
                secondaryButtonLabel = secondaryLabel,
                footerText = footerText,
                imageUrl = imageUrl,
                cornerRadius = cornerRadius,
                elevation = elevation,
                onDismiss = onDismiss,
                peekHeight = maxHeight?.toInt() ?: 80,
                onSecondaryClick = onSecondaryClick,
                onPrimaryClick = onPrimaryClick,
                content = content,
                isDraggable = !isFixed,
                testTag = testTag,
                colorScheme = colorScheme,
                iconAlignment = alignment,
                showActionIcon = showAction,
                actionIconRes = actionIconRes,
                showCloseButton = showClose
            )
        }
    }
}
