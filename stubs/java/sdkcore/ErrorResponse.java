// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): why the SDK
// refused.
package sdkcore;

import minkasu2fa.ErrorCode;

public class ErrorResponse {

    public final ErrorCode code;
    public final String message;
    public final boolean netBanking;
    public final boolean netBankingLogin;

    public ErrorResponse(ErrorCode code, String message, boolean netBanking, boolean netBankingLogin) {
        this.code = code;
        this.message = message;
        this.netBanking = netBanking;
        this.netBankingLogin = netBankingLogin;
    }
}
