// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): receives the
// activity's events (1253: the screen is back in front).
package sdkcore;

public interface EventDispatcher {

    void dispatchEvent(int event, Object data);
}
