package com.jalrono.sdk.flight.base.framework;

/**
 * An entity which represents the result of an operation. It will either be a success or a failure.
 *
 *
 * @param <T>
 *            The type of the result
 */
public final class LoaderResult<T> {
    /**
     * A null argument needs a cast to choose a constructor.
     */
    private T data;
    private Exception exception;

    public LoaderResult(T data) {
        this.data = data;
    }

    public LoaderResult(Exception e) {
        this.exception = e;
    }

    /**
     * Success means non-null data, so LoaderResult(null data) reports neither success nor error.
     */
    public boolean isSuccess() {
        return data != null;
    }

    public boolean hasError() {
        return exception != null;
    }

    public T getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isFailure() {
        return exception != null;
    }

    public boolean hasData() {
        return data != null;
    }

    public boolean hasException() {
        return exception != null;
    }
}
