// Stand-in for the play-services-ads internal interface m1 (no public form): the attribution info
// interface (IAttributionInfo) that l1 serves and o1 calls over a binder.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

import java.util.List;

public interface m1 extends IInterface {
    /** The attribution text (transaction 2). */
    String N();

    /** The attribution images (transaction 3). Across a binder its items arrive as IBinders. */
    List<u1> F0();
}
