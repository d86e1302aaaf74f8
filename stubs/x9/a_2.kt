// Stand-in for Expo's obfuscated application lifecycle dispatcher (x9.a_2). No Expo package
// listens here, so it keeps the last application created and the last configuration change.
package x9

import android.app.Application
import android.content.res.Configuration

object a_2 {
  var created: Application? = null
    private set
  var configuration: Configuration? = null
    private set

  fun b(application: Application) {
    created = application
  }

  fun c(application: Application, newConfig: Configuration) {
    configuration = newConfig
  }
}
