/*
 * Click handlers for the dashboard's buttons. Each is a function of the clicked view that keeps
 * the dashboard activity it was built with and ignores the view. Each handler either starts
 * another screen through the activity's startActivity helper or shows a dialog. The three handlers
 * that log an analytics event send it before they act.
 */
package cz.talsator.monitoring.ui.dashboard

import android.view.View
import app.model.MonitorMode
import cz.talsator.monitoring.extensions.showDialogOnce
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.billing.CartBillingActivity
import cz.talsator.monitoring.ui.dialogs.NewDeviceOrSubjectDialog
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.subjects.SubjectsActivity

/**
 * Opens the subject selection, which starts monitoring as the parent unit.
 */
class MasterButtonListener(private val activity: DashboardActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.logEvent("select_parent")
        // Passing MASTER in the arguments tells the subject screen which role to start in;
        // SlaveButtonListener passes SLAVE the same way.
        activity.startActivity(SubjectsActivity::class.java, SubjectsActivity.createMonitorUnitArgs(MonitorMode.MASTER))
    }
}

/**
 * Opens the subject selection, which starts monitoring as the child unit.
 */
class SlaveButtonListener(private val activity: DashboardActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.logEvent("select_child")
        activity.startActivity(SubjectsActivity::class.java, SubjectsActivity.createMonitorUnitArgs(MonitorMode.SLAVE))
    }
}

class AppSettingsListener(private val activity: DashboardActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        // Opens the main screen on its settings tab rather than its default tab.
        activity.startActivity(MainActivity::class.java, MainActivity.createTabArguments(MainActivity.MainTabs.SETTINGS))
    }
}

class CartListener(private val activity: DashboardActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        // Starts the cart screen with no extra arguments.
        activity.startActivity(CartBillingActivity::class.java)
    }
}

/**
 * Lets the user choose between adding a device and adding a subject.
 */
class AddDeviceListener(private val activity: DashboardActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.logEvent("click_plus")
        activity.showDialogOnce(NewDeviceOrSubjectDialog())
    }
}
