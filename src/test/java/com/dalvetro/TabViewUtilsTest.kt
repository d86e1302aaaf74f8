/*
 * Tests TabViewUtils' theme colour lookup, pixel-to-dp conversion and font-weight mapping under
 * Robolectric, using the theme the manifest gives the application.
 */
package com.dalvetro

import android.graphics.Typeface
import android.view.ContextThemeWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class TabViewUtilsTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun resolveThemeColorUsesTheAppTheme() {
    // Wrapping the application in its declared theme makes the lookups read that theme's
    // attributes.
    val themed = ContextThemeWrapper(app, app.applicationInfo.theme)
    assertEquals(0xFF1E88E5.toInt(), TabViewUtils.resolveThemeColor(themed, android.R.attr.colorAccent))
    assertEquals(0xFF000000.toInt(), TabViewUtils.resolveThemeColor(themed, android.R.attr.panelColorBackground))
    // An attribute the theme resolves to no colour gives null rather than a number.
    assertNull(TabViewUtils.resolveThemeColor(themed, android.R.attr.layout_width))
  }

  @Test
  @Config(qualifiers = "xhdpi")
  fun pxToDpDividesByDensity() = assertEquals(15.0, TabViewUtils.pxToDp(app, 30), 0.0)

  @Test
  fun toBoldStyle() {
    // Only 700 maps to bold here; 400 and null both stay normal.
    assertEquals(Typeface.BOLD, TabViewUtils.toBoldStyle(700))
    assertEquals(Typeface.NORMAL, TabViewUtils.toBoldStyle(400))
    assertEquals(Typeface.NORMAL, TabViewUtils.toBoldStyle(null))
  }
}
