package paymentcms

/** The payment page's free cancellation texts, fetched with its eligibility. */
interface CombinedPaymentPageFcCMSUseCase
