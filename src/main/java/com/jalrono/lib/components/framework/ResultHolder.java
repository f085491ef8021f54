package com.jalrono.lib.components.framework;

/**
 * A {@link TaskResult} under the name the view models use.
 */
public class ResultHolder<T, E extends Exception> extends TaskResult<T, E> {

    public ResultHolder(T result) {
        super(result);
    }

    public ResultHolder(E exception) {
        super(exception);
    }
}
