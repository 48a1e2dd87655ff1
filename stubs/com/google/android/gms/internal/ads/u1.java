// Stand-in for the play-services-ads internal interface u1 (no public form): one attribution image
// of the list that m1.F0() returns. The app calls none of its members.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface u1 extends IInterface {
}
