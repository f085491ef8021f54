/*
 * Visual styles a post button can take: normal or borderless.
 */
package com.jalrono.train.ixitrain.entertainment2.posts

enum class ButtonType {
    NORMAL,

    BORDERLESS
}
