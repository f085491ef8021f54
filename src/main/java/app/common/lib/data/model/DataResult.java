package app.common.lib.data.model;

/** The outcome of a server call: its data, or the exception that stopped it. */
public class DataResult<T, E extends Exception> {

    public final T data;
    public final E exception;

    public DataResult(T data) {
        this.data = data;
        this.exception = null;
    }

    public DataResult(E exception) {
        this.data = null;
        this.exception = exception;
    }

    public boolean hasException() {
        return exception != null;
    }

    public boolean hasData() {
        return data != null;
    }
}
