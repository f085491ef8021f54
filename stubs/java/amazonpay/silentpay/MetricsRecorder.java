// Stand-in for the metrics sender of the wallet's pay SDK (not served; a tracker is not rebuilt):
// it sends nothing.
package amazonpay.silentpay;

class MetricsRecorder {

    static void record(Metrics.Event event) {
    }
}
