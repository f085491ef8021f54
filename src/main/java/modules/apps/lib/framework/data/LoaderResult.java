package modules.apps.lib.framework.data;

/**
 * What a loader delivers: its data, or the exception that stopped it.
 */
public class LoaderResult<T, E extends Exception> {

    public final T data;

    public final E exception;

    public LoaderResult(T data) {
        this.data = data;
        this.exception = null;
    }

    public LoaderResult(E exception) {
        this.data = null;
        this.exception = exception;
    }

    public boolean hasData() {
        return data != null;
    }

    public boolean hasException() {
        return exception != null;
    }
}
