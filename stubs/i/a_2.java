// Stand-in for the obfuscated colour helper (i.a_2): hands on to androidx.core's ContextCompat.
package i;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

public final class a_2 {
    public static ColorStateList a(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }
}
