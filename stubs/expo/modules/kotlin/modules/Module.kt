// Stand-ins for Expo's Module and its definition DSL: the definition keeps each function by name
// so JavaScript can call it, and sendEvent goes to JavaScript as React's device events do.
package expo.modules.kotlin.modules

import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionBuilder

  fun sendEvent(name: String, body: Map<String, Any?>?) {
    (appContext.reactContext as? ReactContext)?.getJSModule(RCTDeviceEventEmitter::class.java)?.emit(name, body)
  }
}

@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinitionBuilder {
  var name = ""
    private set
  private val functions = HashMap<String, (List<Any?>) -> Any?>()

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {}

  fun <R> Function(name: String, body: () -> R) {
    functions[name] = { body() }
  }

  // A member extension, so that a lambda with no parameter picks the Function above.
  fun <P0, R> ModuleDefinitionBuilder.Function(name: String, body: (P0) -> R) {
    functions[name] = { body(it[0] as P0) }
  }

  fun <P0> AsyncFunction(name: String, body: (P0, Promise) -> Unit) {
    functions[name] = { Promise().also { promise -> body(it[0] as P0, promise) } }
  }

  /** Calls a function as JavaScript does; an async function gives its Promise. */
  fun call(function: String, vararg args: Any?) = functions.getValue(function)(args.toList())
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)
