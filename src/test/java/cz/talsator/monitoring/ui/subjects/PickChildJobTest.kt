/*
 * Tests choosing a child to monitor in SubjectsActivity opened in monitor-unit mode, once as
 * parent station and once as baby station. A fresh account links two children through the use
 * cases. A played SLAVE device is then registered for Anna, and discovery starts listening, so the
 * list can show which child is already watched. In MASTER mode a tap on the watched child must
 * start MasterActivity with that child. In SLAVE mode the same tap must offer KickSlaveDialog.
 */
package cz.talsator.monitoring.ui.subjects

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.MonitorMode
import app.usecase.DeviceDiscoveryService
import app.usecase.LinkSubjectUseCase
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.dialogs.KickSlaveDialog
import cz.talsator.monitoring.ui.idle
import cz.talsator.monitoring.ui.main.NewAccount
import cz.talsator.monitoring.ui.main.rows
import cz.talsator.monitoring.ui.main.waitFor
import cz.talsator.monitoring.ui.monitoring.PlayedDevice
import cz.talsator.monitoring.ui.monitoring.master.MasterActivity
import cz.talsator.monitoring.ui.monitoring.value
import cz.talsator.monitoring.ui.start
import cz.talsator.monitoring.ui.tap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Picking the child to monitor (SubjectsActivity with `monitor_unit`, SubjectsVM), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PickChildJobTest : BackendJob() {
    /**
     * Each call starts a new SubjectsActivity, so the parent and baby screens are separate
     * instances.
     */
    private fun pick(mode: MonitorMode) = start(SubjectsActivity::class.java, SubjectsActivity.createMonitorUnitArgs(mode))

    /**
     * This gives null when no row shows the name yet, so conditions passed to waitFor can poll it
     * without throwing.
     */
    private fun Activity.row(name: String): View? = findViewById<RecyclerView>(R.id.subject_list)!!.let { list ->
        list.rows().firstOrNull { it.findViewById<TextView>(R.id.subject_name)!!.text == name }
    }

    @Test
    fun theListShowsWhichChildIsWatchedAndATapStartsTheParentStationOrOffersToTakeTheChildOver() {
        val account = NewAccount()
        val koin = GlobalContext.get()
        // runBlocking returns its last expression, so anna is the subject from the last execute.
        // Discovery is initialised before either child is linked.
        val anna = runBlocking {
            koin.get<DeviceDiscoveryService>().initializeDiscovery().value()
            koin.get<LinkSubjectUseCase>().execute(Subject("", "Ben")).value()
            koin.get<LinkSubjectUseCase>().execute(Subject("", "Anna")).value()
        }
        // The kitchen phone is the baby station for Anna.
        played += PlayedDevice(account.joinDevice("Kitchen"), DeviceRole.SLAVE, anna.id, account.groupId, account.serversSettings())
        // Listening starts only after the played device is added, so discovery can find it as
        // Anna's station.
        GlobalContext.get().get<DeviceDiscoveryService>().startListening()

        val parent = pick(MonitorMode.MASTER)
        // Anna's status turns enabled only once her station is seen. Ben has no device, so his
        // status stays disabled.
        waitFor { parent.row("Anna")?.findViewById<View>(R.id.subject_status)?.isEnabled == true }
        assertFalse(parent.row("Ben")!!.findViewById<View>(R.id.subject_status)!!.isEnabled)

        // As parent: a tap on Anna starts the parent station for her.
        tap(parent.row("Anna")!!)
        // Peeking leaves the intent in the queue; nextStartedActivity then takes it.
        waitFor { shadowOf(parent).peekNextStartedActivity() != null }
        val started = shadowOf(parent).nextStartedActivity
        assertEquals(MasterActivity::class.java.name, started.component!!.className)
        // The "subjects" extra must hold exactly one Subject, the tapped child.
        assertEquals("Anna", (started.getParcelableArrayExtra("subjects")!!.single() as Subject).name)

        // As baby station: Anna is already watched on the kitchen phone, so taking her over is offered.
        val baby = pick(MonitorMode.SLAVE)
        waitFor { baby.row("Anna") != null }
        tap(baby.row("Anna")!!)
        // Pending work on the main looper is run so the tap's result can reach the fragment
        // manager before polling.
        idle()
        waitFor { baby.supportFragmentManager.fragments.any { it is KickSlaveDialog } }
    }
}
