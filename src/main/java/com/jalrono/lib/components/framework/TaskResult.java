package com.jalrono.lib.components.framework;

/**
 * The outcome of a task: its result or the error of type {@code E}.
 */
public class TaskResult<T, E extends Exception> {

    private T result;
    private E exception;

    public TaskResult(T result) {
        this.result = result;
    }

    public TaskResult(E exception) {
        this.exception = exception;
    }

    public T getResult() {
        return result;
    }

    public T getData() {
        return result;
    }

    public T getValue() {
        return result;
    }

    public E getException() {
        return exception;
    }

    public E getError() {
        return exception;
    }

    public boolean hasResult() {
        return result != null;
    }

    public boolean hasData() {
        return result != null;
    }

    public boolean hasException() {
        return exception != null;
    }

    public boolean isError() {
        return exception != null;
    }

    public boolean isSuccess() {
        return exception == null && result != null;
    }
}
