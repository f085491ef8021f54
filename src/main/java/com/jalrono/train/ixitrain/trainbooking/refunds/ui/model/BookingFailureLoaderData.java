/*
 * Holds the texts for the booking-failure loader in English and Hindi, a header and a message for
 * each, plus the isImmEnabled flag, which Gson reads from JSON through the SerializedName keys.
 * writeToParcel writes the four strings and then the flag as an int, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must change
 * together. The public constructor rejects null texts, but instances built by Gson or read from a
 * Parcel skip that check, so hashCode, equals and toString all handle null values.
 */
package com.jalrono.train.ixitrain.trainbooking.refunds.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class BookingFailureLoaderData implements Parcelable {

    /**
     * Android uses this raw-typed Creator to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    @SerializedName("newFailureTitle_en")
    private final String headerEnglish;

    @SerializedName("newFailureSubtitle_en")
    private final String messageEnglish;

    @SerializedName("newFailureTitle_hi")
    private final String headerHindi;

    @SerializedName("newFailureSubtitle_hi")
    private final String messageHindi;

    /**
     * Read from the JSON key isImmEnabled, and false when Gson finds no value for it.
     */
    @SerializedName("isImmEnabled")
    private final boolean isImmEnabled;

    public final String getHeaderEnglish() {
        return this.headerEnglish;
    }

    public final String getMessageEnglish() {
        return this.messageEnglish;
    }

    public final String getHeaderHindi() {
        return this.headerHindi;
    }

    public final String getMessageHindi() {
        return this.messageHindi;
    }

    public final boolean isImmEnabled() {
        return this.isImmEnabled;
    }

    public BookingFailureLoaderData(String headerEnglish,
                                    String messageEnglish,
                                    String headerHindi,
                                    String messageHindi,
                                    boolean isImmEnabled) {

        // Each of these throws on a null text, while the boolean needs no check.
        Intrinsics.checkNotNullParameter(headerEnglish, "headerEnglish");
        Intrinsics.checkNotNullParameter(messageEnglish, "messageEnglish");
        Intrinsics.checkNotNullParameter(headerHindi, "headerHindi");
        Intrinsics.checkNotNullParameter(messageHindi, "messageHindi");
        this.headerEnglish = headerEnglish;
        this.messageEnglish = messageEnglish;
        this.headerHindi = headerHindi;
        this.messageHindi = messageHindi;
        this.isImmEnabled = isImmEnabled;
    }

    private BookingFailureLoaderData(Parcel in) {
        // Texts that Gson left null are restored as null, so no not-null checks here.
        this.headerEnglish = in.readString();
        this.messageEnglish = in.readString();
        this.headerHindi = in.readString();
        this.messageHindi = in.readString();
        // Any non-zero int reads as true, which matches the 1 or 0 that writeToParcel writes.
        this.isImmEnabled = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // This order must match the read order of the Parcel constructor: the four strings, then
        // the flag.
        parcel.writeString(this.headerEnglish);
        parcel.writeString(this.messageEnglish);
        parcel.writeString(this.headerHindi);
        parcel.writeString(this.messageHindi);
        parcel.writeInt(this.isImmEnabled ? 1 : 0);
    }

    @Override
    public String toString() {
        // In this output the flag is labelled isImm, not isImmEnabled.
        return "BookingFailureLoaderData(headerEnglish=" + this.headerEnglish + ", messageEnglish=" + this.messageEnglish + ", headerHindi=" + this.headerHindi + ", messageHindi=" + this.messageHindi + ", isImm=" + this.isImmEnabled + ")";
    }

    @Override
    public int hashCode() {
        // A null string counts as 0, and each step multiplies by 31. With all texts null and the
        // flag true, every step yields 0, and the result is 0 + 1 = 1.
        String value = this.headerEnglish;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.messageEnglish;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.headerHindi;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.messageHindi;
        int combined = (result + (value != null ? value.hashCode() : 0)) * 31;
        boolean imm = this.isImmEnabled;
        return combined + (imm ? 1 : 0);
    }

    @Override
    public boolean equals(Object other) {
        // The same instance is equal at once. Otherwise all four texts, compared null-safely by
        // areEqual, and the flag must match.
        if (this != other) {
            if (other instanceof BookingFailureLoaderData) {
                BookingFailureLoaderData data = (BookingFailureLoaderData) other;
                if (Intrinsics.areEqual(this.headerEnglish, data.headerEnglish) && Intrinsics.areEqual(this.messageEnglish, data.messageEnglish) && Intrinsics.areEqual(this.headerHindi, data.headerHindi) && Intrinsics.areEqual(this.messageHindi, data.messageHindi)) {
                    if (this.isImmEnabled == data.isImmEnabled) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * CREATOR refers to this class. newArray builds a typed array that Android can fill with
     * rebuilt instances.
     */
    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            return new BookingFailureLoaderData(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new BookingFailureLoaderData[size];
        }
    }
}
