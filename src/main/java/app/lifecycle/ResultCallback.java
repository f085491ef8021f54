/*
 * Callback for an asynchronous result that either succeeds or fails, with a shared NO_OP instance
 * that ignores both outcomes.
 */
package app.lifecycle;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(Exception error);

    ResultCallback NO_OP = new NoOpCallback(null);


    class NoOpCallback implements ResultCallback<Object> {

        public NoOpCallback(EmptyMarker marker) {
        }

        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onFailure(Exception error) {
        }
    }
}
