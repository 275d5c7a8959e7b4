/*
 * Opens settings, which starts with one child row, and adds a second child through the add-child
 * dialog. It then taps the first row to make that child active again. ChildStore holds the active
 * child, and each row's badge is expected to follow it.
 */
package com.torravik.antidrug.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.core.ChildStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest : AppTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun addsChildRefusingEmptyNameAndSwitchesActive() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        val list = a.findViewById<LinearLayout>(R.id.llChildren)
        assertEquals(1, list.childCount)

        a.findViewById<View>(R.id.rowAddChild).performClick()
        idle()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Pressing OK with an empty name shows a toast, and the next assert checks that the dialog
        // stayed open instead of dismissing.
        assertEquals(a.getString(R.string.me_child_name_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing)

        d.findViewById<EditText>(R.id.etChildName)!!.setText("小明")
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(2, list.childCount)
        // A newly added child becomes the active one straight away.
        assertEquals("小明", ChildStore.active(a).name)

        list.getChildAt(0).performClick()   // 切回第一个孩子
        idle()
        // The first child's name is expected to be the default the store starts with.
        assertEquals("孩子", ChildStore.active(a).name)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<TextView>(R.id.tvChildBadge).visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<TextView>(R.id.tvChildBadge).visibility)
    }
}
