package com.jalrono.lib.components.framework;

/**
 * The outcome of a background job: a value or the exception that stopped it.
 */
public class Result<T> {
    private T value;
    private Exception error;

    public Result(T value) {
        this.value = value;
    }

    public Result(Exception error) {
        this.error = error;
    }

    /**
     * Success means a non-null value; a null value counts as failure.
     */
    public boolean isSuccess() {
        return value != null;
    }

    public T getValue() {
        return value;
    }

    public T getData() {
        return value;
    }

    public T getResult() {
        return value;
    }

    public boolean hasData() {
        return value != null;
    }

    public Exception getException() {
        return error;
    }
}
