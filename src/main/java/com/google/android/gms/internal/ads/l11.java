/*
 * Stateless function, shared as the singleton a, that turns a non-empty ArrayList into an o11 and
 * an empty one into null.
 */
package com.google.android.gms.internal.ads;

import java.util.ArrayList;

final class l11 implements ii1 {
    static final ii1 a = new l11();

    private l11() {
    }

    @Override // com.google.android.gms.internal.ads.ii1
    public final Object a(Object obj) {
        ArrayList arrayList = (ArrayList) obj;
        if (arrayList.isEmpty()) {
            return null;
        }
        return new o11(arrayList);
    }
}
