/*
 * Bundles the wearable data and message clients with separate stream, data and intent channel
 * handlers. All of them are built once at construction and exposed as read-only properties.
 */
package com.jalrono.train.watch.core.data

import channels.DataChannelHandler
import channels.IntentChannelHandler
import channels.StreamChannelHandler
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.internal.zzbh
import com.google.android.gms.wearable.internal.zzdh
import com.google.android.gms.wearable.internal.zzgo

/**
 * Holds the wearable data and message clients and one handler per channel type.
 */
class WearableDataHandler(
    dataClient: zzdh,
    messageClient: zzgo,
    channelClient: zzbh
) {

    /**
     * The constructor arguments are stored under the public client interfaces, so callers see only
     * the DataClient and MessageClient types.
     */
    val dataClient: DataClient = dataClient
    val messageClient: MessageClient = messageClient

    val streamChannel = StreamChannelHandler()
    val dataChannel = DataChannelHandler()
    val intentChannel = IntentChannelHandler()

    /**
     * DefaultChannel has no matching handler property here, while the other three values
     * correspond to the handlers above.
     */
    enum class ChannelType {
        IntentChannel,
        StreamChannel,
        DataChannel,
        DefaultChannel
    }
}
