/*
 * Home screen where the user picks parent or child monitoring. It sends button taps to small
 * listener classes, observes two view models and FCM messages, and turns each
 * MainActivityVM.StartMonitorState into navigation or a dialog. The main view model is shared
 * through the hosting activity, while the home view model lives in this fragment's own store. Both
 * are created lazily on first access, which onViewCreated triggers. The listener and collector
 * classes reach these view models through the companion accessors.
 */
package cz.talsator.monitoring.ui.main.fragments.home

import android.os.Bundle
import android.view.View
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.extensions.restartActivity
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.firebaseMessaging.UserFirebaseMessagingService
import cz.talsator.monitoring.ui.DebugHomeFragment
import cz.talsator.monitoring.ui.billing.saleDialogs.FullScreenBillingDialogActivity
import cz.talsator.monitoring.ui.dialogs.CallToMonitorDialog
import cz.talsator.monitoring.ui.dialogs.KickSlaveDialog
import cz.talsator.monitoring.ui.dialogs.QuestionnaireDialog
import cz.talsator.monitoring.ui.dialogs.RateUsDialog
import cz.talsator.monitoring.ui.main.MainActivityVM
import cz.talsator.monitoring.ui.monitoring.master.MasterActivity
import cz.talsator.monitoring.ui.monitoring.slave.SlaveActivity
import cz.talsator.monitoring.ui.pairing.PairingActivity
import cz.talsator.monitoring.ui.subjects.SubjectsActivity
import app.main.MonitoringViewModel
import app.model.MonitorMode
import kotlinx.coroutines.launch

class HomeMainFragment : DebugHomeFragment() {
    /**
     * Resolved on first access without locking, so it is only meant to be touched from one thread.
     * The owner is this fragment, which gives a fragment-scoped instance.
     */
    private val homeViewModel: MonitoringViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        HomeViewModelProvider(this, null, ComponentViewModelOwnerProvider(this), null)
    )

    /**
     * Owned by the hosting activity through FragmentViewModelOwnerProvider, so other fragments of
     * that activity share this instance and its state. requireActivity throws if this is first
     * resolved while the fragment is detached.
     */
    private val mainViewModel: MainActivityVM by lazy(
        LazyThreadSafetyMode.NONE,
        MainViewModelProvider(this, null, FragmentViewModelOwnerProvider(this), null)
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeNonNull(mainViewModel.state, ::showStartMonitorState)
        observeNonNull(homeViewModel.pairedDeviceName, ::showDeviceName)
        // These two events only open a dialog; the emitted value itself is ignored.
        observeNonNull(homeViewModel.subjectsUpdated) { showDialog(QuestionnaireDialog()) }
        observeNonNull(homeViewModel.ratingPromptDue) { showDialog(RateUsDialog()) }
        observeNonNull(homeViewModel.freeAccount, ::showChristmasGift)
        // Starts a coroutine in the fragment's scope that keeps collecting FCM messages while that
        // scope is active.
        observeFcmMessages()
        withBinding {
            btnMaster.setSafeClickListener(ParentSelectClickListener(this@HomeMainFragment)::onParentClick)
            btnSlave.setSafeClickListener(ChildSelectClickListener(this@HomeMainFragment)::onChildClick)
            btnAddDevice.setSafeClickListener(AddDeviceClickListener(this@HomeMainFragment)::onAddDeviceClick)
            // Asks the home view model whether a rating prompt is due. A positive result comes
            // back through the ratingPromptDue observer registered above.
            homeViewModelOf(this@HomeMainFragment).checkRatingRecurrence()
        }
    }

    private fun observeFcmMessages() {
        launch {
            // Each received message is handed to FcmMessageCollector, which refreshes the view
            // models according to the message type.
            UserFirebaseMessagingService.messages.collect(FcmMessageCollector(this@HomeMainFragment))
        }
    }

    private fun showDeviceName(deviceName: String) {
        // An empty name makes the label INVISIBLE; otherwise the label shows the formatted name.
        withBinding { PairedDeviceLabelBinder(deviceName, this@HomeMainFragment).applyDeviceName(this) }
    }

    private fun showChristmasGift(show: Boolean) {
        // The freeAccount value decides the result: true shows the gift and attaches its click
        // listener, and false hides it.
        withBinding { ChristmasGiftBinder(show, this@HomeMainFragment).applyChristmasGift(this) }
    }

    private fun showStartMonitorState(state: MainActivityVM.StartMonitorState) {
        // The loading overlay is on only for Loading. Every other state, handled or not, turns it
        // off before the branch runs.
        setLoadingState(state is MainActivityVM.StartMonitorState.Loading, R.string.progress_downloading_subject_data_clone)
        when (state) {
            // Data is ready, so both mode buttons are enabled and the paired device name is
            // fetched for the label.
            MainActivityVM.StartMonitorState.DataLoaded -> {
                withBinding {
                    btnMaster.isEnabled = true
                    btnSlave.isEnabled = true
                    homeViewModelOf(this@HomeMainFragment).loadPairedDeviceName()
                }
            }
            MainActivityVM.StartMonitorState.Error -> {
                showErrorDialog()
            }
            MainActivityVM.StartMonitorState.DeviceHasNoGroupError -> {
                startActivity(PairingActivity::class.java)
            }
            is MainActivityVM.StartMonitorState.GroupWithDevicesNotFound -> {
                // Example: a SLAVE request with no group devices opens pairing as CONSUMER, and a
                // MASTER request opens it as PRODUCER. In both cases true is passed to
                // createBundle.
                val pairingType = when (state.mode) {
                    MonitorMode.SLAVE -> PairingActivity.PairingFragmentType.CONSUMER
                    MonitorMode.MASTER -> PairingActivity.PairingFragmentType.PRODUCER
                }
                startActivity(PairingActivity::class.java, PairingActivity.createBundle(pairingType, true))
            }
            MainActivityVM.StartMonitorState.UserAccountExpired -> {
                startActivity(
                    FullScreenBillingDialogActivity::class.java,
                    FullScreenBillingDialogActivity.createArguments(FullScreenBillingDialogActivity.SaleType.CART_EXPIRED)
                )
            }
            MainActivityVM.StartMonitorState.NoSubjectFound -> {
                restartActivity(PairingActivity::class.java)
            }
            is MainActivityVM.StartMonitorState.StartMonitoring -> {
                when (state.mode) {
                    MonitorMode.SLAVE -> {
                        startActivity(SlaveActivity::class.java, SlaveActivity.createArguments(state.subject))
                    }
                    MonitorMode.MASTER -> {
                        // MasterActivity takes an array, so the single subject is wrapped in a
                        // one-element array.
                        startActivity(MasterActivity::class.java, MasterActivity.createArguments(arrayOf(state.subject)))
                    }
                }
            }
            is MainActivityVM.StartMonitorState.SelectMonitorSubjects -> {
                startActivity(SubjectsActivity::class.java, SubjectsActivity.createMonitorUnitArgs(state.mode))
            }
            is MainActivityVM.StartMonitorState.SubjectAlreadyInUse -> {
                // The dialog receives the occupying device's id and name together with the
                // subject.
                showDialog(KickSlaveDialog(state.deviceId, state.deviceName, state.subject))
            }
            is MainActivityVM.StartMonitorState.CallToMonitorSubjects -> {
                showDialog(CallToMonitorDialog(state.subject, state.devices))
            }
            // This error variant and the other two below share one generic error dialog with no
            // state-specific message.
            MainActivityVM.StartMonitorState.CreateSubjectError -> {
                showErrorDialog()
            }
            MainActivityVM.StartMonitorState.GetDevicesError -> {
                showErrorDialog()
            }
            MainActivityVM.StartMonitorState.GetSubjectsError -> {
                showErrorDialog()
            }
            is MainActivityVM.StartMonitorState.NoInternet -> {
                // Confirming the dialog runs ConfirmDialogAction, which reloads initial data only
                // when this state's loadData flag is true.
                showNoInternetDialog(R.string.confirm_button_title, ConfirmDialogAction(state, this)::onConfirmClicked)
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * These accessors let the listener and collector classes reach the private lazy view
         * models. The first call resolves them.
         */
        internal fun homeViewModelOf(fragment: HomeMainFragment) = fragment.homeViewModel

        internal fun mainViewModelOf(fragment: HomeMainFragment) = fragment.mainViewModel
    }
}
