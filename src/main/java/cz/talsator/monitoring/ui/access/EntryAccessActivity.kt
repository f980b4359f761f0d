package cz.talsator.monitoring.ui.access

import androidx.appcompat.app.AppCompatActivity

/**
 * Entry point for access module
 */
class EntryAccessActivity : AppCompatActivity()
