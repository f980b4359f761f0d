package cz.talsator.monitoring.ui.monitoring.master

import android.content.Intent
import app.usecase.GetUserLongValueUseCase
import cz.talsator.monitoring.device.models.DeviceRole
import cz.talsator.monitoring.messenger.models.ActiveState
import cz.talsator.monitoring.messenger.models.BatteryState
import cz.talsator.monitoring.messenger.models.ConnectionState
import cz.talsator.monitoring.messenger.models.ConnectivityState
import cz.talsator.monitoring.messenger.models.StatusMessageData
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.monitoring.PlayedDevice
import cz.talsator.monitoring.ui.monitoring.signedIn
import cz.talsator.monitoring.ui.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The parent station through MasterService, bound as MasterActivity binds it, against a baby station the
 * test plays on the backend stand-in's broker; a trial account with 2 s left.
 */
@RunWith(RobolectricTestRunner::class)
class MasterStationTest : BackendJob() {
    @Test
    fun parentConnectsToTheBabyShowsItsStatusesControlsItCountsTheTrialDownAndSaysBye() = runBlocking {
        val settings = signedIn(trialLeft = 2_000)
        val subjectId = settings.subject.id
        val baby = PlayedDevice("baby", DeviceRole.SLAVE, subjectId, settings.groupId, settings.serverSettings).also { played += it }
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(MasterService::class.java,
            Intent(app, MasterService::class.java).putExtra("initial_monitoring_settings", settings)).create().bind()
        val parent = service.get()
        val shown = parent.slaveState

        // Discovery finds the baby station of the child, and the peer connection comes up on both sides.
        waitFor { shown.connectionState.value == ConnectionState.CONNECTED && "peer CONNECTED" in baby.heard }

        // The baby's statuses are shown (the first battery report only arms the battery alerts).
        baby.baby!!.updateBattery(StatusMessageData.Battery(90, BatteryState.STATE_CHARGING))
        baby.baby!!.updateBattery(StatusMessageData.Battery(80, BatteryState.STATE_CHARGING))
        baby.baby!!.updateConnectivity(ConnectivityState.STATE_WIFI)
        baby.baby!!.updateActiveState(ActiveState.ACTIVE)
        waitFor {
            shown.battery.value.level == 80.toByte() && shown.connectivityState.value == ConnectivityState.STATE_WIFI &&
                shown.activeState.value == ActiveState.ACTIVE
        }

        // A control: the other camera.
        parent.setCameraOrientation(false)
        waitFor { "nextCamera BACK" in baby.heard }

        // The trial counts down once a second; at zero it is over and no trial time is left.
        waitFor { parent.trialActiveData.value == true }
        assertEquals(0L, parent.remainingTimeData.value)
        assertEquals(0L, GlobalContext.get().get<GetUserLongValueUseCase>().execute())

        // Ending: the baby station gets the bye.
        service.unbind().destroy()
        waitFor { "bye ${settings.extendedDeviceInfo.deviceId}" in baby.heard }
    }
}
