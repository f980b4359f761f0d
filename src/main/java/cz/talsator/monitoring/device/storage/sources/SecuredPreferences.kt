package cz.talsator.monitoring.device.storage.sources

import android.app.Application

/**
 * The store for session, token, trial and questionnaire data: a private SharedPreferences file of
 * its own, apart from the plain one.
 */
class SecuredPreferences(app: Application) : PlainPreferences(app, "secured_preferences")
