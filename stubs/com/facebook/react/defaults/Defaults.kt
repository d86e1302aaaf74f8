// Stand-ins for React Native's default new-architecture entry point and activity delegate.
package com.facebook.react.defaults

import E4.d_2
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

object DefaultNewArchitectureEntryPoint {
  lateinit var releaseLevel: d_2
  val fabricEnabled = true
}

open class DefaultReactActivityDelegate(
  activity: ReactActivity,
  mainComponentName: String,
  fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)
