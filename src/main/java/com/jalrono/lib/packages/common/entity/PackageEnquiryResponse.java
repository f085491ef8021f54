package com.jalrono.lib.packages.common.entity;

/**
 * The server's answer to an enquiry or a code request: whether it carried errors, its message,
 * whether a verification code is required and was sent, and whether the mobile number was refused.
 */
public class PackageEnquiryResponse {

    private boolean error;

    private String message;

    private boolean otpRequired;

    private boolean otpSent;

    private boolean incorrectNumber;

    public boolean hasError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isOtpRequired() {
        return otpRequired;
    }

    public void setOtpRequired(boolean otpRequired) {
        this.otpRequired = otpRequired;
    }

    public void setOtpSent(boolean otpSent) {
        this.otpSent = otpSent;
    }

    public boolean isInvalidMobile() {
        return incorrectNumber;
    }

    public void setIncorrectNumber(boolean incorrectNumber) {
        this.incorrectNumber = incorrectNumber;
    }
}
