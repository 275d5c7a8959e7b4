package com.torravik.antidrug.core

import android.content.Context

// SKELETON: replaced by the real implementation
object DeviceStat {
    fun onLaunch(ctx: Context) {}
    fun onAnswer(ctx: Context, correct: Boolean) {}
    fun onEnabled(ctx: Context) {}
}
