package com.jalrono.lib.components.framework;

/**
 * The outcome of a task: its result or the error of type {@code E}.
 */
public class TaskResult<T, E extends Exception> {

    private T result;
    private E exception;
    private String redirectUrl;

    public TaskResult(T result) {
        this.result = result;
    }

    public TaskResult(E exception) {
        this.exception = exception;
    }

    /** A result that sends the user on to a URL instead. */
    public static <T, E extends Exception> TaskResult<T, E> redirect(String redirectUrl) {
        TaskResult<T, E> taskResult = new TaskResult<T, E>((T) null);
        taskResult.redirectUrl = redirectUrl;
        return taskResult;
    }

    public boolean isRedirect() {
        return redirectUrl != null;
    }

    public String getRedirectUrl() {
        return redirectUrl;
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
