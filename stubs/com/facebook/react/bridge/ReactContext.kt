// Stand-ins for React Native's bridge: a ReactContext is active while it is its host's current
// context, and its event emitter hands each event to the host's JavaScript listeners.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.ReactHost
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

class ReactContext(base: Context, private val host: ReactHost) : ContextWrapper(base) {
  fun hasActiveReactInstance() = host.currentReactContext === this

  fun <T> getJSModule(type: Class<T>): T =
    type.cast(RCTDeviceEventEmitter { name, data -> host.jsListeners.forEach { it(name, data) } })
}

class WritableMap : HashMap<String, Any?>() {
  fun putString(key: String, value: String?) {
    put(key, value)
  }
}

object Arguments {
  fun createMap() = WritableMap()
}
