/*
 * Static helpers for tab view styling: theme colour lookup, pixel-to-dp conversion, and font
 * weight to Typeface style.
 */
package com.dalvetro

import android.content.Context
import android.graphics.Typeface
import android.graphics.fonts.FontStyle
import android.util.TypedValue

import i.a_2

abstract class TabViewUtils {
    companion object Helpers {
        fun resolveThemeColor(context: Context, attr: Int): Int? {
            val tv = TypedValue()
            // Returns null when the theme lacks the attribute. References are resolved down to a
            // final resourceId; a literal colour has none and is read from data.
            if (!context.theme.resolveAttribute(attr, tv, true)) {
                return null
            }
            if (tv.resourceId == 0) {
                return tv.data
            }
            return a_2.a(context, tv.resourceId).defaultColor
        }

        fun pxToDp(context: Context, px: Int): Double =
            (px / context.resources.displayMetrics.density).toDouble()

        fun toBoldStyle(fontWeight: Int?): Int =
            if(fontWeight == FontStyle.FONT_WEIGHT_BOLD) Typeface.BOLD else Typeface.NORMAL
    }
}
