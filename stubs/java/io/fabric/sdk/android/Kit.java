// Stand-in for the crash-reporting vendor's SDK host (no registry serves it): a part that
// Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
