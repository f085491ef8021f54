// Stand-in for the link and referral SDK: a failed call. The stand-in reaches no server, so
// none of its calls fails.
package io.branch.referral;

public class BranchError {

    private final String message;
    private final int errorCode;

    BranchError(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
