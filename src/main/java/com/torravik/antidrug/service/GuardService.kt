package com.torravik.antidrug.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

// SKELETON: replaced by the real implementation
class GuardService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
    companion object {
        fun start(ctx: Context) {}
        fun stop(ctx: Context) {}
    }
}
