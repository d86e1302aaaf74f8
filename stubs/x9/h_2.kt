// Stand-in for Expo's obfuscated React host factory (x9.h_2).
package x9

import android.content.Context
import com.facebook.react.ReactHost
import expo.modules.kotlin.modules.Module

object h_2 {
  fun b(context: Context, packages: List<Module>): ReactHost = ReactHost(context, packages)
}
