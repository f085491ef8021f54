// Stand-in for the wearable data API of the platform services (not served; it needs a paired
// watch): the client that opens channels to the watch.
package com.google.android.gms.wearable;

public abstract class ChannelClient {
}
