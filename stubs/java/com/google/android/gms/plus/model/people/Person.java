// Stand-in for the social profile API of the platform services (not served; the service is not
// rebuilt): a user's profile.
package com.google.android.gms.plus.model.people;

public interface Person {
}
