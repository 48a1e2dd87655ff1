package com.google.android.gms.internal.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;

public final class l1 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a_2.b(parcel);
        String str = null;
        int i = 0;
        // Fields are read until end. fieldId 1 fills the int and 2 the string, and any other id is
        // skipped. A missing field keeps 0 or null.
        while (parcel.dataPosition() < end) {
            int header = a_2.a(parcel);
            int fieldId = a_2.a(header);
            if (fieldId == 1) {
                i = a_2.l(parcel, header);
            } else if (fieldId != 2) {
                a_2.o(parcel, header);
            } else {
                str = a_2.d(parcel, header);
            }
        }
        a_2.g(parcel, end);
        return new zzez(i, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzez[i];
    }
}
