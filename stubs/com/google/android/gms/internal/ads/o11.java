// Stand-in for the play-services-ads internal class o11 (no public form): the value l11 makes from
// a non-empty list, holding that list.
package com.google.android.gms.internal.ads;

import java.util.List;

public final class o11 {
    private final List<?> list;

    public o11(List<?> list) {
        this.list = list;
    }

    /** The list it was made from. */
    public List<?> a() {
        return list;
    }
}
