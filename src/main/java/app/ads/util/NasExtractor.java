/*
 * Stateless singleton function that takes a JSONObject and returns its "nas" field as a string.
 */
package app.ads.util;

import com.google.android.gms.internal.ads.Tu0;

import org.json.JSONObject;

final class NasExtractor implements Tu0 {

    static final NasExtractor INSTANCE = new NasExtractor();

    private NasExtractor() {
    }

    @Override
    public final Object apply(Object obj) {
        JSONObject json = (JSONObject) obj;
        // optString returns an empty string instead of throwing when "nas" is missing.
        return json.optString("nas");
    }
}
