/*
 * Tests how MainActivity routes key presses. Mapped TV keys become "tv-key" events for JavaScript
 * and are consumed. Unmapped keys, repeats, key-ups and presses before React starts fall through
 * to normal dispatch. Events are gathered by a listener added to the host's jsListeners in init.
 * The last test adds an EditText to the React root view: typed keys reach it while it is focused
 * and visible, but a down key or a nearly transparent parent sends keys to JavaScript instead.
 */
package com.privetec.stream

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.KeyEvent.*
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TvKeyTest {
  private val events = CopyOnWriteArrayList<String>()

  init {
    (RuntimeEnvironment.getApplication() as MainApplication).reactHost.jsListeners += { name, data -> events += "$name $data" }
  }

  private fun started() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  /**
   * Down and event times are 0, and the repeat count is passed through so repeats can be tested.
   */
  private fun down(code: Int, repeat: Int = 0) = KeyEvent(0, 0, ACTION_DOWN, code, repeat)

  @Test
  fun mappedKeysGoToJs() {
    val activity = started()
    for (code in listOf(KEYCODE_DPAD_LEFT, KEYCODE_ENTER, KEYCODE_NUMPAD_7, KEYCODE_PAGE_DOWN, KEYCODE_F2, KEYCODE_PROG_BLUE)) {
      assertTrue(activity.dispatchKeyEvent(down(code)))
    }
    // Each event's data is a map with one "key" entry; for example PAGE_DOWN becomes "chdown", F2
    // "green" and NUMPAD_7 "7".
    assertEquals(listOf("left", "select", "7", "chdown", "green", "blue").map { "tv-key {key=$it}" }, events)
  }

  @Test
  fun otherKeysGoToNormalDispatch() {
    // Before React starts there is no context.
    assertFalse(Robolectric.buildActivity(MainActivity::class.java).get().apply { window.decorView }.dispatchKeyEvent(down(KEYCODE_DPAD_UP)))
    val activity = started()
    // A letter key has no mapping, so it is not consumed and sends nothing.
    assertFalse(activity.dispatchKeyEvent(down(KEYCODE_A)))
    // Only the first down of a key is mapped; a down with repeat 1 falls through.
    assertFalse(activity.dispatchKeyEvent(down(KEYCODE_DPAD_UP, repeat = 1)))
    assertFalse(activity.dispatchKeyEvent(KeyEvent(ACTION_UP, KEYCODE_DPAD_UP)))
    assertEquals(listOf<String>(), events)
  }

  @Test
  fun editTextKeepsTypedKeysUntilDownOrObscured() {
    val activity = started()
    val edit = EditText(activity)
    (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).addView(edit)
    // Idling the main looper lets the added field attach before focus is requested.
    shadowOf(Looper.getMainLooper()).idle()
    val keyboard = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Robolectric's currentFocus follows the window's focus as Android's does.
    activity.window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, now -> shadowOf(activity).setCurrentFocus(now) }
    edit.requestFocus()
    keyboard.showSoftInput(edit, 0)

    // With the field focused and the keyboard shown, the digit goes into its text rather than to
    // JavaScript.
    activity.dispatchKeyEvent(down(KEYCODE_5))
    assertEquals("5", edit.text.toString())
    assertTrue(edit.isFocused)
    // Down is consumed, takes focus from the field, hides the keyboard and is the only event sent
    // so far.
    assertTrue(activity.dispatchKeyEvent(down(KEYCODE_DPAD_DOWN)))
    assertFalse(edit.isFocused)
    assertFalse(shadowOf(keyboard).isSoftInputVisible)
    assertEquals(listOf("tv-key {key=down}"), events)

    edit.requestFocus()
    (edit.parent as ViewGroup).alpha = 0.04f
    // At alpha 0.04 the parent counts as obscured, so the key clears the field's focus and goes to
    // JavaScript, leaving the text at "5".
    activity.dispatchKeyEvent(down(KEYCODE_5))
    assertFalse(edit.isFocused)
    assertEquals("5", edit.text.toString())
    assertEquals("tv-key {key=5}", events.last())
  }
}
