// Stand-in for the caller-ID sign-in SDK (no registry serves it): the shared profile, under the SDK's
// field names (a first name, b last name, c phone number, h country code, k email, r payload, s signature).
package com.truecaller.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class TrueProfile implements Parcelable {

    public String a;
    public String b;
    public String c;
    public String h;
    public String k;
    public String r;
    public String s;

    public TrueProfile() {
    }

    protected TrueProfile(Parcel in) {
        a = in.readString();
        b = in.readString();
        c = in.readString();
        h = in.readString();
        k = in.readString();
        r = in.readString();
        s = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        for (String value : new String[] {a, b, c, h, k, r, s}) {
            out.writeString(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrueProfile> CREATOR = new Creator<TrueProfile>() {
        @Override
        public TrueProfile createFromParcel(Parcel in) {
            return new TrueProfile(in);
        }

        @Override
        public TrueProfile[] newArray(int size) {
            return new TrueProfile[size];
        }
    };
}
