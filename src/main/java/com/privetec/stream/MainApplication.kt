/*
 * Sets the React Native release level and loads React Native when the application starts.
 * Configuration changes go to a_2.c after the base class has handled them.
 */
package com.privetec.stream

import E4.d_2

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

import kotlin.Lazy

import x9.a_2
import x9.h_2

class MainApplication :
  Application(),
  ReactApplication {
  /**
   * Built once, on the first read of reactHost, with the autolinked package list.
   */
  private val reactHostLazy: Lazy<ReactHost> = lazy {
    createReactHost(this@MainApplication)
  }

  override val reactHost: ReactHost
    get() = reactHostLazy.value

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    a_2.c(this, newConfig)
  }

  override fun onCreate() {
    super.onCreate()
    DefaultNewArchitectureEntryPoint.releaseLevel =
      try {
        // "stable" uppercases to "STABLE". If valueOf finds no such constant, it throws
        // IllegalArgumentException and d_2.STABLE is used instead.
        d_2.valueOf("stable".uppercase())
      } catch (e: IllegalArgumentException) {
        d_2.STABLE
      }
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    a_2.b(this)
  }

  companion object {
    private fun createReactHost(application: MainApplication): ReactHost =
      h_2.b(
        application.applicationContext,
        PackageList(application).packages,
      )
  }
}
