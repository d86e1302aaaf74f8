// Stand-in for the obfuscated splash-screen hook (Ja.d_2): the splash goes on an activity whose
// content is not set yet, so it is recorded only when called before the activity's base setup.
package Ja

import android.app.Activity

object d_2 {
  var shownOn: Activity? = null
    private set

  fun k(activity: Activity) {
    if (activity.window.peekDecorView() == null) shownOn = activity
  }
}
