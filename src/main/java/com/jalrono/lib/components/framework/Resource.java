package com.jalrono.lib.components.framework;

/**
 * Data loaded for a screen, or the error that stopped it.
 */
public class Resource<T> {

    public final T data;

    public final Exception error;

    private Resource(T data, Exception error) {
        this.data = data;
        this.error = error;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(data, null);
    }

    public static <T> Resource<T> error(Exception error) {
        return new Resource<>(null, error);
    }

    public boolean isError() {
        return error != null;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
