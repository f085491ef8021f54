package tasks;

import java.util.concurrent.CancellationException;

/** Work that a screen started and can stop. */
public interface CancellableTask {

    void cancel(CancellationException cause);
}
