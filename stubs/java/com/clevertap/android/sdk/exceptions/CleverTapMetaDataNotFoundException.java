// Stand-in for the engagement vendor's SDK (no registry serves it): its account keys are missing.
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
}
