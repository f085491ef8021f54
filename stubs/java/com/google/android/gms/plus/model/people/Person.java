// Stand-in for the retired profile sign-in API of the Play services (no registry serves it): a profile.
package com.google.android.gms.plus.model.people;

public interface Person {
}
