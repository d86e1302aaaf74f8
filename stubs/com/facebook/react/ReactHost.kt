// Stand-ins for React Native's host classes. ReactHost plays the JavaScript side: starting a
// component gives an active ReactContext, events sent to JS reach jsListeners, and the modules of
// the package list are reachable by name, as JS's requireNativeModule gives them.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import app.updater.AppUpdaterModule
import com.facebook.react.bridge.ReactContext
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import java.util.concurrent.CopyOnWriteArrayList

interface ReactApplication {
  val reactHost: ReactHost
}

object ReactNativeApplicationEntryPoint {
  var loadedFor: Context? = null
    private set

  fun loadReactNative(context: Context) {
    loadedFor = context
  }
}

/** The autolinked native modules of the app. */
class PackageList(application: Application) {
  val packages: List<Module> = listOf(AppUpdaterModule())
}

class ReactHost(private val context: Context, packages: List<Module>) {
  val jsListeners = CopyOnWriteArrayList<(String, Any?) -> Unit>()
  var currentReactContext: ReactContext? = null
    private set
  var startedComponent: String? = null
    private set
  var activity: Activity? = null
    private set
  private val modules = packages.associate { module ->
    module.appContext = AppContext(this)
    module.definition().let { it.name to it }
  }

  fun start(component: String, activity: Activity) {
    startedComponent = component
    this.activity = activity
    currentReactContext = ReactContext(context, this)
  }

  fun requireNativeModule(name: String) = modules.getValue(name)
}

open class ReactActivityDelegate(val activity: Activity, val mainComponentName: String?) {
  /** Sets a root view and starts the main component on the application's host. */
  open fun onCreate(savedInstanceState: Bundle?) {
    activity.setContentView(FrameLayout(activity))
    (activity.application as ReactApplication).reactHost.start(mainComponentName!!, activity)
  }
}
