/*
 * Tests the AppUpdater native module by calling its functions by name through the React host, as
 * JavaScript does. A local HTTP server serves a 600,000-byte body in two writes. Its paths
 * redirect, return 404, announce more bytes than they send, or pause between the writes. Download
 * promises are awaited through their futures, and progress events arrive through a listener on the
 * host's jsListeners. Install, permission and exit calls are checked through the intents
 * Robolectric records as started activities.
 */
package app.updater

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.Process
import android.provider.Settings
import com.privetec.stream.MainActivity
import com.privetec.stream.MainApplication
import com.sun.net.httpserver.HttpServer
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class AppUpdaterTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  /**
   * Setting up the activity starts the main component, so the host has a current context and
   * activity before any module call.
   */
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val updater = app.reactHost.requireNativeModule("AppUpdater")
  /**
   * A thread-safe list, because the cancel test polls it while a download is still running and
   * events are being appended.
   */
  private val events = CopyOnWriteArrayList<Any?>().also { list -> app.reactHost.jsListeners += { _, data -> list += data } }
  /**
   * Byte i holds i cut to a byte, so a dropped or reordered chunk changes the content compared
   * after download.
   */
  private val apk = ByteArray(600_000) { it.toByte() }
  private val part = File(app.cacheDir, "updates/update.apk")
  /**
   * Port 0 lets the system pick a free port, which download reads back from server.address.port.
   */
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
      val path = exchange.requestURI.path
      if (path == "/moved") exchange.responseHeaders.add("Location", "/apk")
      // For /short the declared length is 10 bytes more than what is sent, so the client sees the
      // body end early.
      val length = if (path == "/short") apk.size + 10L else apk.size.toLong()
      // /moved answers 302 and /missing 404, and every other path gets 200; the body is written
      // for all of them.
      exchange.sendResponseHeaders(mapOf("/moved" to 302, "/missing" to 404)[path] ?: 200, length)
      // The body goes out in two halves with a flush between, so a client can see progress after
      // 300,000 bytes.
      exchange.responseBody.write(apk, 0, 300_000)
      exchange.responseBody.flush()
      // /slow holds back the second half for one second, which leaves the cancel test time to call
      // cancel mid-download.
      if (path == "/slow") Thread.sleep(1000)
      exchange.responseBody.write(apk, 300_000, apk.size - 300_000)
      exchange.close()
    }
    start()
  }

  /**
   * stop(0) closes the server at once, without waiting for open exchanges.
   */
  @After
  fun stop() = server.stop(0)

  /**
   * The async function gives a Promise, and its result future either completes with a value or
   * fails with a CodedException.
   */
  private fun download(path: String) =
    (updater.call("download", "http://127.0.0.1:${server.address.port}$path") as Promise).result

  /**
   * whileRunning runs after the call starts and before the wait of up to 30 s; get wraps the
   * rejection in ExecutionException, whose cause is returned.
   */
  private fun rejection(path: String, whileRunning: () -> Unit = {}) =
    assertThrows(ExecutionException::class.java) { download(path).also { whileRunning() }.get(30, SECONDS) }.cause as CodedException

  @Test
  fun downloadFollowsRedirectAndReportsProgress() {
    File(app.cacheDir, "updates").mkdirs()
    // A stale file in updates/ lets the test check that only update.apk is left there afterwards.
    File(app.cacheDir, "updates/old.apk").writeText("old")
    val path = download("/moved").get(30, SECONDS) as String
    assertArrayEquals(apk, File(path).readBytes())
    assertEquals(listOf("update.apk"), part.parentFile!!.list()!!.toList())
    // The final event reports done equal to total, both 600,000 as doubles.
    assertEquals(mapOf("done" to 600_000.0, "total" to 600_000.0), events.last())
    // More than one event means progress was also reported before completion.
    assertTrue(events.size > 1)
  }

  @Test
  fun failedDownloadsRejectAndDeleteThePart() {
    // Both a 404 and a body 10 bytes short must reject with ERR_DOWNLOAD and leave no partial
    // file.
    for (path in listOf("/missing", "/short")) {
      assertEquals("ERR_DOWNLOAD", rejection(path).code)
      assertFalse(part.exists())
    }
    // The first event can only follow the flushed first half, so the cancel lands during the
    // one-second pause.
    val cancelled = rejection("/slow") {
      while (events.isEmpty()) Thread.sleep(10)
      updater.call("cancel")
    }
    assertEquals("cancelled", cancelled.message)
    assertFalse(part.exists())
  }

  @Test
  fun installOpensThePackageInstaller() {
    part.parentFile!!.mkdirs()
    part.writeBytes(apk)
    updater.call("install", part.path)
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    // The file is handed over through a content URI under the app's provider authority, with read
    // permission granted, rather than as a file path.
    assertEquals("content://com.privetec.stream.appupdater/updates/update.apk", intent.data.toString())
    assertEquals("application/vnd.android.package-archive", intent.type)
    assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    part.delete()
    // With the file gone, install throws synchronously instead of returning a promise to reject.
    assertEquals("ERR_NO_FILE", assertThrows(CodedException::class.java) { updater.call("install", part.path) }.code)
  }

  @Test
  fun deviceAndPermissionFunctions() {
    val packages = shadowOf(app.packageManager)
    assertEquals(false, updater.call("isTv"))
    // isTv follows the leanback system feature.
    packages.setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
    assertEquals(true, updater.call("isTv"))
    assertEquals(true, updater.call("supportsInAppInstall"))
    // canInstall stays false until the package manager allows this app to request installs.
    assertEquals(false, updater.call("canInstall"))
    packages.setCanRequestPackageInstalls(true)
    assertEquals(true, updater.call("canInstall"))

    updater.call("openInstallPermission")
    val page = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, page.action)
    assertEquals("package:com.privetec.stream", page.dataString)
    // Where no activity shows that page, the security settings open instead.
    shadowOf(app).checkActivities(true)
    // With activity checking on, starting an intent that nothing resolves throws, so only this
    // registered security intent can start.
    val security = Intent(Settings.ACTION_SECURITY_SETTINGS)
    packages.addResolveInfoForIntent(security, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "settings"; name = "Security" } })
    updater.call("openInstallPermission")
    assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app).nextStartedActivity.action)

    updater.call("exitApp")
    assertTrue(activity.isFinishing)
    // exitApp finishes the activity at once, but the process kill shows only after the main looper
    // runs for 300 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    assertTrue(ShadowProcess.wasKilled(Process.myPid()))
  }
}
