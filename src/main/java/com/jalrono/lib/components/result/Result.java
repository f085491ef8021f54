package com.jalrono.lib.components.result;

public final class Result<T> {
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
}
