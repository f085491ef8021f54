package com.jalrono.train.ixitrain.entertainment2.posts

/** A message shown in place of a list: an optional title, the text, an optional action and an icon (0 for none). */
data class MessageItem(
    val title: String?,
    val message: String?,
    val actionText: String?,
    val icon: Int
)
