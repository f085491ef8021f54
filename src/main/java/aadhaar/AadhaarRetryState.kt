package aadhaar

/** Where the Aadhaar linking sheet was last opened from, and the retry it leads to, for the booking analytics. */
object AadhaarRetryState {
    var pendingSource: String = ""
    var retryAction: String = ""
}
