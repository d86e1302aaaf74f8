/*
 * Tests the application's start and MainActivity's back handling. Start is checked through what
 * the hooks record: the release level, the context React Native was loaded for, the application
 * created and the last configuration passed on. The splash must go on the activity before its
 * content is set. Back handling runs with SDK_INT swapped by reflection.
 */
package com.privetec.stream

import android.content.res.Configuration
import android.os.Build
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import x9.a_2
import Ja.d_2 as Splash
import E4.d_2 as ReleaseLevel

@RunWith(RobolectricTestRunner::class)
class AppTest {
  /**
   * A getter, so each use reads the application Robolectric made for the current test.
   */
  private val app get() = RuntimeEnvironment.getApplication() as MainApplication

  @Test
  fun startLoadsReactNativeAndStartsMain() {
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertSame(app, ReactNativeApplicationEntryPoint.loadedFor)
    assertSame(app, a_2.created)
    // The host must be the same object on each access, not rebuilt per read.
    assertSame(app.reactHost, app.reactHost)

    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Recorded only when d_2.k ran before the base onCreate set the content.
    assertSame(activity, Splash.shownOn)
    // The delegate passes "main" to the host's start as the component name.
    assertEquals("main", app.reactHost.startedComponent)
    // Active means this context is still the host's current one.
    assertTrue(app.reactHost.currentReactContext!!.hasActiveReactInstance())

    val config = Configuration(app.resources.configuration)
    app.onConfigurationChanged(config)
    // The configuration must be passed on as the same object.
    assertSame(config, a_2.configuration)
  }

  /**
   * SDK_INT is swapped only around onBackPressed and is restored in finally even if it throws, so
   * later tests see the real level.
   */
  private fun back(sdk: Int, taskRoot: Boolean): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    shadowOf(activity).setIsTaskRoot(taskRoot)
    val real = Build.VERSION.SDK_INT
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    try {
      activity.onBackPressed()
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", real)
    }
    return activity
  }

  @Test
  fun backMovesTaskToBackUpToAndroid11() {
    // At API 30, as task root, the task moves to the back and the activity stays alive.
    back(30, taskRoot = true).let {
      assertTrue(shadowOf(it).isTaskMovedToBack)
      assertFalse(it.isFinishing)
    }
    // moveTaskToBack fails when the activity is not the task root.
    assertTrue(back(30, taskRoot = false).isFinishing)
    // At API 31 the task is not moved; default back handling finishes the activity.
    back(31, taskRoot = true).let {
      assertFalse(shadowOf(it).isTaskMovedToBack)
      assertTrue(it.isFinishing)
    }
  }
}
