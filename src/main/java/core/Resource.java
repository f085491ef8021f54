package core;

/** A loaded value or the error that stopped its load. */
public class Resource<T, E extends Throwable> {

    public final T data;
    public final E error;

    public Resource(T data, E error) {
        this.data = data;
        this.error = error;
    }

    public static <T, E extends Throwable> Resource<T, E> success(T data) {
        return new Resource<>(data, null);
    }

    public static <T, E extends Throwable> Resource<T, E> failure(E error) {
        return new Resource<>(null, error);
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
