package com.jalrono.train.ixitrain.trainbooking.postbook;

import java.io.Serializable;

/** The server's answer after the railway's booking step: the railway's error and what a retry shows. */
public class PostBookResponse implements Serializable {

    private String irctcErrorMessage;
    private RetryResponse retryResponse;
    private boolean immEnabled;

    public String getIrctcErrorMessage() {
        return irctcErrorMessage;
    }

    public RetryResponse getRetryResponse() {
        return retryResponse;
    }

    public boolean getImmEnabled() {
        return immEnabled;
    }
}
