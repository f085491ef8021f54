// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): the commands
// its screens send to the SDK's activity.
package sdkcore;

public interface MinkasuCallback {

    Object handleCommand(int command, Object data);
}
