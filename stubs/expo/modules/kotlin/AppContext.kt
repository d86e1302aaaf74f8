// Stand-ins for Expo's module runtime: a module's AppContext and the Promise of an async function.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import com.facebook.react.ReactHost
import expo.modules.kotlin.exception.CodedException
import java.util.concurrent.CompletableFuture

class AppContext(private val host: ReactHost) {
  val reactContext: Context?
    get() = host.currentReactContext
  val currentActivity: Activity?
    get() = host.activity
}

/** JavaScript awaits [result]. */
class Promise {
  val result = CompletableFuture<Any?>()

  fun resolve(value: Any?) {
    result.complete(value)
  }

  fun reject(exception: CodedException) {
    result.completeExceptionally(exception)
  }
}
