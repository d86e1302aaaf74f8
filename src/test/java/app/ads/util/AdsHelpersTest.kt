/*
 * Checks three small ads helpers under Robolectric: a JSON field extractor, a Uri resolver that
 * appends a query parameter through UrlParamHelper, and an exception logger whose output is read
 * back from ShadowLog.
 */
package app.ads.util

import android.net.Uri
import android.util.Log
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsHelpersTest {
  @Test
  fun nasExtractorGivesNasOrEmpty() {
    assertEquals("n1", NasExtractor.INSTANCE.apply(JSONObject("""{"nas":"n1"}""")))
    // An object without a "nas" key must give the empty string, not null or an exception.
    assertEquals("", NasExtractor.INSTANCE.apply(JSONObject()))
  }

  @Test
  fun uriResolverAddsTheValue() {
    // The existing "a=1" must survive, with "nas" appended after it.
    val uri = UriResolver(UrlParamHelper(), Uri.parse("https://ads.test/v?a=1")).apply("n1") as Uri
    assertEquals("https://ads.test/v?a=1&nas=n1", uri.toString())
  }

  @Test
  fun exceptionLoggerLogsAndGivesNull() {
    assertNull(ExceptionLogger.INSTANCE.apply(IllegalStateException("boom")))
    // single() fails if the logger wrote no entry or more than one entry under ErrorLogger's tag.
    val entry = ShadowLog.getLogsForTag("ErrorLogger").single()
    assertEquals(Log.ERROR, entry.type)
    assertTrue(entry.msg.contains("IllegalStateException: boom"))
  }
}
