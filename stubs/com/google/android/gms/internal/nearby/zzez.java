// Stand-in for the play-services-nearby internal parcelable zzez (no public form): an int and a
// string, written with SafeParcelWriter as fields 1 and 2, and read back by its creator l1.
package com.google.android.gms.internal.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class zzez implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<zzez> CREATOR = new l1();

    private final int intValue;
    private final String stringValue;

    public zzez(int intValue, String stringValue) {
        this.intValue = intValue;
        this.stringValue = stringValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, intValue);
        SafeParcelWriter.writeString(dest, 2, stringValue, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
