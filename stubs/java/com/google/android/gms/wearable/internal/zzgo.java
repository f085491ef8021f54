// Stand-in for the wearable data API of the platform services (not served; it needs a paired
// watch): the library's own message client. No watch is paired on this host.
package com.google.android.gms.wearable.internal;

import com.google.android.gms.wearable.MessageClient;

public class zzgo extends MessageClient {
}
