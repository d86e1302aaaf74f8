/*
 * Adds an ads value to a Uri under the query parameter that keys names.
 */
package app.ads.util;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

final class UrlParamHelper {

    static final List<String> keys = Collections.singletonList("nas");

    static Uri resolve(Uri uri, String value) {
        return uri.buildUpon().appendQueryParameter(keys.get(0), value).build();
    }
}
