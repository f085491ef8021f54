package com.jalrono.train.ixitrain.home.home.viewmodel

enum class ScrollDirection {
    TOP,
    BOTTOM
}
