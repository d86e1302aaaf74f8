/*
 * Adds an ads value to a Uri as its "nas" query parameter.
 */
package app.ads.util;

import android.net.Uri;

final class UrlParamHelper {

    static Uri resolve(Uri uri, String value) {
        return uri.buildUpon().appendQueryParameter("nas", value).build();
    }
}
