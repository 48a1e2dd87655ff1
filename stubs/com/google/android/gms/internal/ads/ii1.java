// Stand-in for the play-services-ads internal interface ii1 (no public form): a function from one
// value to another, as l11 implements it.
package com.google.android.gms.internal.ads;

public interface ii1 {
    Object a(Object obj);
}
