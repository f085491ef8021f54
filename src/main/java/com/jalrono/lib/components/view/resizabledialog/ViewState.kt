package com.jalrono.lib.components.view.resizabledialog

internal enum class ViewState {
    TRANSIENT,
    MINIMIZED,
    MAXIMIZED
}
