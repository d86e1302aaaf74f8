/*
 * Function object that passes each string it receives to UrlParamHelper.resolve, together with the
 * Uri captured at construction.
 */
package app.ads.util;

import android.net.Uri;

import com.google.android.gms.internal.ads.Tu0;

final class UriResolver implements Tu0 {

    private final Uri uri;

    UriResolver(UrlParamHelper urlParamHelper, Uri uri) {
        this.uri = uri;
    }

    @Override
    public final Object apply(Object obj) {
        return UrlParamHelper.resolve(this.uri, (String) obj);
    }
}
