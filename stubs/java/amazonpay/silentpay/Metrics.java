// Stand-in for the metric names of the wallet's pay SDK (not served).
package amazonpay.silentpay;

class Metrics {

    enum Event {
        AUTHORIZE_RESPONSE_PARSING_FAILED
    }
}
