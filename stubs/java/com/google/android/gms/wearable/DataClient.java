// Stand-in for the wearable data API of the platform services (not served; it needs a paired
// watch): the client that syncs data items with the watch.
package com.google.android.gms.wearable;

public abstract class DataClient {
}
