/*
 * The app's start under Robolectric: Android creates MainApplication and the launcher activity
 * from the manifest, the keys named in -Dkeys are pressed, and the AppUpdater module is called by
 * name as JavaScript does, with downloads from a server on 127.0.0.1. Prints what reaches JS.
 */
package com.privetec.stream

import android.app.Activity
import android.view.KeyEvent
import com.dalvetro.TabViewUtils
import com.sun.net.httpserver.HttpServer
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    // Robolectric has already created MainApplication from the manifest before the test body runs.
    val app = RuntimeEnvironment.getApplication() as MainApplication
    // The launcher activity is taken from the launch intent and built with it, so whichever class
    // the manifest names is the one started.
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
    val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
    println("started ${activity.javaClass.simpleName}, component \"${app.reactHost.startedComponent}\"")
    val accent = TabViewUtils.resolveThemeColor(activity, android.R.attr.colorAccent)
    println("tab view: accent #${Integer.toHexString(accent!!)}, 48px = ${TabViewUtils.pxToDp(activity, 48)}dp")
    // Added after setup, so only events sent from here on are printed.
    app.reactHost.jsListeners += { name, data -> println("JS <- $name $data") }

    // The keys property is space-separated; empty pieces from repeated spaces are dropped, and
    // with no property no keys are pressed.
    for (key in System.getProperty("keys", "").split(' ').filter { it.isNotBlank() }) {
      // A name is first looked up as a KEYCODE_ constant, so DPAD_LEFT gives KEYCODE_DPAD_LEFT.
      // Otherwise it is read as a number, so "21" gives code 21.
      val code = runCatching { KeyEvent::class.java.getField("KEYCODE_$key").getInt(null) }.getOrElse { key.toInt() }
      // Each key is sent as a down then an up; only the down's result is printed as consumed.
      val consumed = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
      activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
      println("pressed $key (code $code): consumed=$consumed, finishing=${activity.isFinishing}")
    }

    // Takes the next intent Robolectric recorded as started and prints its action, data and type.
    fun started() = shadowOf(app).nextStartedActivity.let { println("started ${it.action} ${it.data} ${it.type}") }
    val updater = app.reactHost.requireNativeModule("AppUpdater")
    // A Promise is awaited for up to 60 s and shown as "resolved" with its value. A rejection
    // comes wrapped in ExecutionException and is unwrapped, while a synchronous throw is used as
    // it is. Either way it shows as "rejected code: message", and the printed text is also
    // returned.
    fun call(function: String, vararg args: Any?): Any? =
      try {
        val result = updater.call(function, *args)
        if (result is Promise) "resolved ${result.result.get(60, SECONDS)}" else result
      } catch (e: Exception) {
        val cause = (if (e is ExecutionException) e.cause else e) as CodedException
        "rejected ${cause.code}: ${cause.message}"
      }.also { println("AppUpdater.$function(${args.joinToString()}) -> $it") }
    for (function in listOf("installerPackage", "isTv", "supportedAbis", "supportsInAppInstall", "canInstall")) {
      call(function)
    }

    val apk = ByteArray(600_000) { it.toByte() }
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/app.apk") { exchange ->
      exchange.sendResponseHeaders(200, apk.size.toLong())
      exchange.responseBody.use { it.write(apk) }
    }
    server.start()
    val base = "http://127.0.0.1:${server.address.port}"
    // The downloaded path is recovered by stripping the "resolved " prefix from call's text.
    val path = (call("download", "$base/app.apk") as String).removePrefix("resolved ")
    call("install", path)
    started()
    // The server has no context for this path and answers 404, so this download is expected to
    // reject.
    call("download", "$base/missing.apk")
    // Stopped here because the remaining calls need no network.
    server.stop(0)

    call("openInstallPermission")
    started()
    call("exitApp")
    // Runs the main looper for 300 ms so work posted by exitApp gets to run before finishing is
    // read.
    shadowOf(app.mainLooper).idleFor(Duration.ofMillis(300))
    println("after exitApp: finishing=${activity.isFinishing}")
  }
}
