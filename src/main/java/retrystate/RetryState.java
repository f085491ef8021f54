package retrystate;

/**
 * A payment tried again after a failure: whether it is a retry, the failure's texts for the
 * payment options, and when the retried pre-book arrived.
 */
public class RetryState {

    public boolean retrying;
    public Object paymentInfo;
    public Object retriedAt;
}
