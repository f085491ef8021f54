// Stand-in for the engagement vendor's SDK (no registry serves it): a permission it needs is missing.
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {
}
