// Stand-in for the wearable data API of the platform services (not served; it needs a paired
// watch): an item of data synced with the watch.
package com.google.android.gms.wearable;

public interface DataItem {
}
