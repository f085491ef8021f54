/*
 * Reports the LibraryCore owner as initialized only after a fixed number of successes. Each
 * onSuccess counts the latch down, and a failure is passed to the owner's initialization callback
 * at once without touching the count.
 */
package app.lifecycle;

import java.util.concurrent.CountDownLatch;

public class CountDownCallback implements ResultCallback {
    public final LibraryCore owner;
    public final int total;
    public final CountDownLatch latch;

    public CountDownCallback(LibraryCore owner, int total) {
        this.owner = owner;
        this.total = total;
        this.latch = new CountDownLatch(total);
    }

    @Override
    public void onSuccess(Object result) {
        latch.countDown();
        if (latch.getCount() == 0) {
            // The flag is set before the callback runs, so code reacting to onSuccess already sees
            // the owner as initialized.
            LibraryCore.initializedFlag(owner).set(true);
            LibraryCore.initializationCallback(owner).onSuccess(owner);
        }
    }

    @Override
    public void onFailure(Exception e) {
        LibraryCore.initializationCallback(owner).onFailure(e);
    }
}
