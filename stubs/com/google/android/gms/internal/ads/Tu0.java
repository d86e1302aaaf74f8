// Stand-in for the ads SDK's function type (com.google.android.gms.internal.ads.Tu0).
package com.google.android.gms.internal.ads;

public interface Tu0 {
    Object apply(Object obj);
}
