/*
 * Runs the home screen that starts monitoring, either as master or as slave. The view model's
 * start state is translated into a progress indicator, error dialogs or navigation to the pairing,
 * billing, subject-selection and monitoring screens. Other view-model streams update the
 * paired-device caption, the cart icon and the questionnaire and rate-us dialogs. Push messages
 * collected while the activity's coroutine runs call back into the same view model through
 * FcmMessageCollector. Each onResume rechecks the account and reloads, so results reach the UI
 * only through these observers.
 */
package cz.talsator.monitoring.ui.dashboard

import android.os.Bundle
import android.view.View
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.extensions.observe
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showDialogOnce
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.firebaseMessaging.UserFirebaseMessagingService
import app.model.MonitorMode
import cz.talsator.monitoring.ui.DebugDashboardActivity
import cz.talsator.monitoring.ui.billing.CartBillingActivity
import cz.talsator.monitoring.ui.dashboard.DashboardVM.StartMonitorState
import cz.talsator.monitoring.ui.dialogs.CallToMonitorDialog
import cz.talsator.monitoring.ui.dialogs.KickSlaveDialog
import cz.talsator.monitoring.ui.dialogs.QuestionnaireDialog
import cz.talsator.monitoring.ui.dialogs.RateUsDialog
import cz.talsator.monitoring.ui.monitoring.master.MasterActivity
import cz.talsator.monitoring.ui.monitoring.slave.SlaveActivity
import cz.talsator.monitoring.ui.pairing.PairingActivity
import cz.talsator.monitoring.ui.subjects.SubjectsActivity
import app.model.MessageType2
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import cz.talsator.monitoring.extensions.showNoInternetDialog

class DashboardActivity : DebugDashboardActivity() {
    companion object

    /**
     * Group changes reload the dashboard and subscription changes recheck the account; other
     * messages, and types this app does not know, are only logged.
     */
    class FcmMessageCollector(private val activity: DashboardActivity) : FlowCollector<RemoteMessage> {
        /**
         * Logs every message first, so even ignored or untyped messages show up under the "fcm"
         * tag.
         */
        override suspend fun emit(value: RemoteMessage) {
            Timber.tag("fcm").d("FCM ${value.data}")
            // A message with no messageType entry stops here after logging, without touching the
            // view model.
            val type = value.data["messageType"] ?: return
            // valueOf throws for a name outside MessageType2; runCatching turns that into null,
            // which falls to the else branch rather than crashing the collector.
            when (runCatching { MessageType2.valueOf(type) }.getOrNull()) {
                MessageType2.BROADCAST_GROUP_REGISTERED, MessageType2.BROADCAST_GROUP_CHANGE -> activity.viewModel.reload()
                MessageType2.BROADCAST_SUBSCRIPTION_CHANGE -> activity.viewModel.checkAccountStatus()
                else -> Unit
            }
        }
    }

    /**
     * Resolved lazily by Koin; the nested FcmMessageCollector reaches this private property
     * through the activity reference it is given.
     */
    private val viewModel: DashboardVM by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every StartMonitorState emission goes through observeStartMonitorState, which decides
        // between progress, dialogs and navigation.
        observe(viewModel.state) {
            observeStartMonitorState(it)
        }
        // An empty name hides the caption, and any other value is shown as the paired device.
        observe(viewModel.message) {
            showPairedWith(it)
        }
        // The account check's result is passed to updateCartIcon, so an expired account switches
        // the cart to the expired icon.
        observe(viewModel.accountExpired) {
            updateCartIcon(it)
        }
        // Each emission on this stream passes a new QuestionnaireDialog to showDialogOnce; the
        // emitted value itself is not read.
        observe(viewModel.snapshots) {
            showDialogOnce(QuestionnaireDialog())
        }
        observe(viewModel.deviceName) {
            showDialogOnce(RateUsDialog())
        }
        observeFcmMessages()
        views {
            // Each listener receives the activity so its handler can call back into this screen.
            btnMaster.setSafeClickListener(MasterButtonListener(this@DashboardActivity))
            btnSlave.setSafeClickListener(SlaveButtonListener(this@DashboardActivity))
            appSettings.setSafeClickListener(AppSettingsListener(this@DashboardActivity))
            cart.setSafeClickListener(CartListener(this@DashboardActivity))
            btnAddDevice.setSafeClickListener(AddDeviceListener(this@DashboardActivity))
        }
    }

    private fun observeFcmMessages() {
        launch {
            // Collection continues for as long as the launched coroutine lives, and each message
            // is handed to the collector in arrival order.
            UserFirebaseMessagingService.messages.collect(FcmMessageCollector(this@DashboardActivity))
        }
    }

    private fun showPairedWith(deviceName: String) {
        views {
            pairedText.apply {
                // INVISIBLE rather than GONE keeps the caption's space, so the layout does not
                // shift when pairing appears or disappears.
                if (deviceName.isEmpty()) {
                    visibility = View.INVISIBLE
                } else {
                    text = getString(R.string.device_paired_with_shared, deviceName)
                    visibility = View.VISIBLE
                }
            }
        }
    }

    private fun observeStartMonitorState(state: DashboardVM.StartMonitorState) {
        // Called for every state, so any state other than Loading clears the progress indicator
        // before the branch below runs.
        setLoading(
            isLoading = state is StartMonitorState.Loading,
            messageRes = R.string.progress_downloading_subject_data_clone
        )
        when (state) {
            // The master and slave buttons are enabled only here, once the data has loaded.
            StartMonitorState.DataLoaded -> views {
                btnMaster.isEnabled = true
                btnSlave.isEnabled = true
            }
            StartMonitorState.Error -> showErrorDialog()
            StartMonitorState.CreateSubjectError -> showErrorDialog()
            StartMonitorState.GetDevicesError -> showErrorDialog()
            StartMonitorState.GetSubjectsError -> showErrorDialog()
            // Opens pairing with no bundle, the same as NoSubjectFound below.
            StartMonitorState.DeviceHasNoGroupError -> startActivity(PairingActivity::class.java)
            is StartMonitorState.GroupWithDevicesNotFound ->
                startActivity(
                    PairingActivity::class.java,
                    PairingActivity.createBundle(
                        when (state.mode) {
                            // For example, a SLAVE start whose group has no devices opens pairing
                            // on the CONSUMER page, and MASTER opens the PRODUCER page, both with
                            // the extra flag set to true.
                            MonitorMode.SLAVE -> PairingActivity.PairingFragmentType.CONSUMER
                            MonitorMode.MASTER -> PairingActivity.PairingFragmentType.PRODUCER
                        },
                        true
                    )
                )
            StartMonitorState.UserAccountExpired -> startActivity(CartBillingActivity::class.java)
            StartMonitorState.NoSubjectFound -> startActivity(PairingActivity::class.java)
            is StartMonitorState.StartMonitoring ->
                when (state.mode) {
                    MonitorMode.SLAVE -> startActivity(
                        SlaveActivity::class.java,
                        SlaveActivity.createArguments(state.subject)
                    )
                    // The master screen takes an array, so the single subject is wrapped in a
                    // one-element array.
                    MonitorMode.MASTER -> startActivity(
                        MasterActivity::class.java,
                        MasterActivity.createArguments(arrayOf(state.subject))
                    )
                }
            is StartMonitorState.SelectMonitorSubjects ->
                startActivity(SubjectsActivity::class.java, SubjectsActivity.createMonitorUnitArgs(state.mode))
            is StartMonitorState.SubjectAlreadyInUse ->
                showDialogOnce(KickSlaveDialog(state.deviceId, state.deviceName, state.subject))
            is StartMonitorState.CallToMonitorSubjects ->
                showDialogOnce(CallToMonitorDialog(state.subject, state.devices))
            is StartMonitorState.NoInternet -> {
                // The reload runs only after the dialog is confirmed and only when the state asked
                // for it, so confirming a dialog that does not need fresh data does nothing.
                showNoInternetDialog(R.string.confirm_button_title) {
                    if (state.loadData) {
                        viewModel.checkAccountStatus()
                    }
                }
            }
            else -> Unit

        }
    }
    /**
     * Picks the expired or normal cart drawable from the flag, so calling it again with the same
     * value just sets the same image.
     */
    private fun updateCartIcon(isUserAccountExpired: Boolean) {
        binding.run {
            val iconRes = if (isUserAccountExpired) {
                R.drawable.ic_cart_expired
            } else {
                R.drawable.ic_cart
            }
            cart.setImageResource(iconRes)
        }
    }

    override fun onResume() {
        super.onResume()
        // Both run on every return to the screen, so a purchase made on the billing screen or a
        // pairing change shows up without restarting the activity.
        viewModel.checkAccountStatus()
        viewModel.reload()
    }
}
