package com.torravik.antidrug.ui

import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Stores the picked grade in the shared Ref so the dialog code reads it, then repaints the grade
 * picker text.
 */
private class SettingsChildDialogGrade(
    private val grade: Ref.ObjectRef<String>,
    private val tvGradePick: TextView,
    private val activity: SettingsActivity
) : (String) -> Unit {
    override fun invoke(g: String) {
        grade.element = g
        showChildDialogPaintGrade(tvGradePick, grade, activity)
    }
}

/** Paints the picked grade into the picker text, "all grades" when blank (as SettingsActivity.paintGrade). */
private fun showChildDialogPaintGrade(tv: TextView, grade: Ref.ObjectRef<String>, activity: SettingsActivity) {
    tv.text = grade.element.ifBlank { activity.getString(com.torravik.antidrug.R.string.main_grade_all) }
}
