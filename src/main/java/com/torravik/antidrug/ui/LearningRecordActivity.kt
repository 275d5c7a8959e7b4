package com.torravik.antidrug.ui

import androidx.appcompat.app.AppCompatActivity

// SKELETON: replaced by the real implementation
class LearningRecordActivity : AppCompatActivity()
