package cz.talsator.monitoring

import android.app.Application
import cz.talsator.annie3.R

/** The app's start: named by the manifest, it starts Koin with the module functions of the code. */
class MonitoringApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        getString(R.string.app_name)
    }
}
