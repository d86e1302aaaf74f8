/*
 * Maps remote-control and keyboard presses to names such as "up", "select" or "red" and sends them
 * to JavaScript as "tv-key" events. Every key event goes through releaseStuckEditFocus first, then
 * the EditText and repeat filter, then the key mapping. A mapped key is consumed only when
 * emitTvKey reaches an active React instance; otherwise normal dispatch handles it.
 */
package com.privetec.stream

import Ja.d_2

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.facebook.react.bridge.Arguments
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactApplication

import x9.o_2

class MainActivity : ReactActivity() {
  /**
   * The JavaScript side must register its root component under this same name.
   */
  override fun getMainComponentName(): String = "main"

  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate, so it comes ahead of the base activity's own setup.
    d_2.k(this)
    // Saved state is deliberately not restored.
    super.onCreate(null)
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    if (event.action == KeyEvent.ACTION_DOWN) {
      // Logs every DOWN, including repeats and keys that are later passed on unmapped.
      Log.d("TvKey", "native key ${event.keyCode}")
    }

    // Runs before the EditText check below. After a DPAD_DOWN in a text field releases focus,
    // currentFocus is no longer an EditText, so that same press is mapped to "down" and sent to
    // JavaScript.
    releaseStuckEditFocus(event)

    // Keys typed into an EditText and repeated presses go the normal way.
    if (
      (currentFocus is EditText) ||
      event.action != KeyEvent.ACTION_DOWN ||
      event.repeatCount != 0
    ) {
      return super.dispatchKeyEvent(event)
    }

    val action =
      when (event.keyCode) {
        KeyEvent.KEYCODE_DPAD_UP -> "up"
        KeyEvent.KEYCODE_DPAD_DOWN -> "down"
        KeyEvent.KEYCODE_DPAD_LEFT -> "left"
        KeyEvent.KEYCODE_DPAD_RIGHT -> "right"
        KeyEvent.KEYCODE_DPAD_CENTER,
        KeyEvent.KEYCODE_ENTER -> "select"
        KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_NUMPAD_0 -> "0"
        KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_NUMPAD_1 -> "1"
        KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_NUMPAD_2 -> "2"
        KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_NUMPAD_3 -> "3"
        KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_NUMPAD_4 -> "4"
        KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_NUMPAD_5 -> "5"
        KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_NUMPAD_6 -> "6"
        KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_NUMPAD_7 -> "7"
        KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_NUMPAD_8 -> "8"
        KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_NUMPAD_9 -> "9"
        KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_PAGE_UP -> "chup"
        KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_PAGE_DOWN -> "chdown"
        KeyEvent.KEYCODE_TV_ZOOM_MODE -> "zoom"
        // Keyboard F1 to F4 and the remote's coloured PROG keys produce the same four names.
        KeyEvent.KEYCODE_F1 -> "red"
        KeyEvent.KEYCODE_F2 -> "green"
        KeyEvent.KEYCODE_F3 -> "yellow"
        KeyEvent.KEYCODE_F4 -> "blue"
        KeyEvent.KEYCODE_PROG_RED -> "red"
        KeyEvent.KEYCODE_PROG_GREEN -> "green"
        KeyEvent.KEYCODE_PROG_YELLOW -> "yellow"
        KeyEvent.KEYCODE_PROG_BLUE -> "blue"
        else -> {
          Log.d("TvKey", "unmapped key ${event.keyCode}")
          null
        }
      }

    // A false from emitTvKey leaves the key to the base class, so navigation still works before
    // React is ready.
    if (action != null && emitTvKey(action)) {
      return true
    }

    return super.dispatchKeyEvent(event)
  }

  // Takes focus away from an EditText on DOWN, or when the EditText can no longer be seen.
  private fun releaseStuckEditFocus(event: KeyEvent) {
    val editText = currentFocus as? EditText ?: return
    if (event.action != KeyEvent.ACTION_DOWN) return
    val downKey = event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN
    // Keys other than DPAD_DOWN release focus only when the field cannot be seen.
    if (!downKey && !isViewObscured(editText)) return

    (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)
      ?.hideSoftInputFromWindow(editText.windowToken, 0)

    // The content root is made focusable so focus has somewhere to move. If it still refuses
    // focus, clearFocus on the field is the fallback.
    val content = findViewById<View>(android.R.id.content)
    content.isFocusable = true
    content.isFocusableInTouchMode = true
    if (!content.requestFocus()) {
      editText.clearFocus()
    }
    Log.d("TvKey", "released stuck EditText focus")
  }

  /** True when the view is hidden, off screen, or it or a parent is nearly transparent. */
  private fun isViewObscured(view: View): Boolean {
    if (!view.isShown) return true
    val rect = Rect()
    if (!view.getGlobalVisibleRect(rect)) return true
    var parent: View? = view
    // Walks up while each parent is a View, so the loop ends at the root's non-View parent. Each
    // alpha is tested on its own: for example, 0.04 counts as hidden and 0.5 does not.
    while (parent != null) {
      if (parent.alpha < 0.05f) return true
      parent = parent.parent as? View
    }
    return false
  }

  /** Sends the key to JS as a "tv-key" event; false when no active React instance is available. */
  private fun emitTvKey(key: String): Boolean {
    val ctx =
      try {
        (application as? ReactApplication)?.reactHost?.currentReactContext
      } catch (e: Exception) {
        Log.w("TvKey", "emit context lookup failed", e)
        null
      }

    if (ctx == null) {
      Log.w("TvKey", "emit skipped: no reactContext")
      return false
    }
    if (!ctx.hasActiveReactInstance()) {
      Log.w("TvKey", "emit skipped: instance inactive")
      return false
    }

    ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("tv-key", Arguments.createMap().apply { putString("key", key) })
    return true
  }

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    val delegate =
      object : DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled) {}

    // The anonymous delegate carries the main component name and the fabricEnabled flag into o_2.
    return o_2(this, true, delegate)
  }

  // Up to Android 11, back moves the task to the background instead of finishing the activity.
  override fun invokeDefaultOnBackPressed() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // moveTaskToBack(false) succeeds only when this activity is the task root. When it returns
      // false, the default back handling runs as usual.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
    } else {
      super.invokeDefaultOnBackPressed()
    }
  }
}
