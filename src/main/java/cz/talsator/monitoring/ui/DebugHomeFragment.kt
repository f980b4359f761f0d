/*
 * Adds a developer menu on top of the home screen. When the view model reports a debug build, a
 * debug button is shown, and each item of its popup menu calls one DebugVM action. Results come
 * back through the view model's observed state, and onDebugState turns every state into a toast.
 * For the ID and capability states it first opens an info dialog. Subclasses choose between a
 * titled content view and a plain bound view through pageTitleRes.
 */
package cz.talsator.monitoring.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.clearSubMenuHeader
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showToast
import cz.talsator.monitoring.ui.dialogs.InfoDebugDialog
import cz.talsator.monitoring.ui.main.BaseMainFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import viewbinding.DebugHomeBinding

/**
 * Show home fragment + some debug options
 */
abstract class DebugHomeFragment(val pageTitleRes: Int? = null) :
    BaseMainFragment<DebugHomeBinding>() {

    private val viewModel: DebugVM by viewModel()

    /**
     * A non-null pageTitleRes wraps the inflated binding in createContentView with that title, and
     * null falls through the elvis to bindView. Both paths inflate from the fragment's
     * layoutInflater rather than the inflater parameter.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = pageTitleRes?.let {
        createContentView(DebugHomeBinding.inflate(layoutInflater), pageTitleRes)
    } ?: bindView(DebugHomeBinding.inflate(layoutInflater))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On non-debug builds this returns before the state observer is registered and before the
        // button is made visible or given a listener, so none of the debug behaviour is wired up.
        if (!viewModel.getDebugBuildFlag()) return
        observeNonNull(viewModel.state, ::onDebugState)
        withBinding {
            debug.visibility = View.VISIBLE
            debug.setOnClickListener {
                showDebugMenu(it)
            }
        }
    }

    private fun onDebugState(debugState: DebugVM.DebugState) {
        val context = requireContext()
        // The when is exhaustive over DebugState, so adding a state forces a message here, and
        // each state yields exactly one toast.
        val message: String = when (debugState) {
            DebugVM.DebugState.Error -> "Something unexpected happened"
            DebugVM.DebugState.TrialReset -> "Trial time has been reset to default value."
            DebugVM.DebugState.TrialSetForOneMinute -> "Trial time has been set for 1 minute."
            DebugVM.DebugState.TrialExpired -> "Trial time has been to set to expired state."
            DebugVM.DebugState.FakeUserLocation -> "User location has been mocked."
            DebugVM.DebugState.RealUserLocation -> "User location has been reset to real one."
            DebugVM.DebugState.ConsumeInAppSuccess -> "InApp has been successfully consumed."
            DebugVM.DebugState.ConsumeInAppFailure -> "InApp has not been successfully consumed!"
            DebugVM.DebugState.MonitorSessionReset -> "Monitor sessions reset."
            DebugVM.DebugState.QuestionnaireReset -> "Questionnaire recurrence reset."
            is DebugVM.DebugState.DeviceIdFound -> "Device ID shown in dialog".also {
                showInfoDialog("Device ID", debugState.deviceId)
            }
            is DebugVM.DebugState.GroupIdFound -> "Group ID shown in dialog".also {
                showInfoDialog("Group ID", debugState.groupId)
            }
            is DebugVM.DebugState.CapabilitiesFound -> "Capabilities in dialog".also {
                showInfoDialog("Current Device Capabilities", debugState.capabilities)
            }
        }
        context.showToast(message)
    }

    private fun showDebugMenu(anchor: View) {
        val popup = PopupMenu(requireContext(), anchor)
        popup.menuInflater.inflate(R.menu.debug_menu, popup.menu)
        popup.menu.clearSubMenuHeader(R.id.menu_device)
        popup.menu.clearSubMenuHeader(R.id.menu_trial)
        popup.menu.clearSubMenuHeader(R.id.menu_location)
        popup.menu.clearSubMenuHeader(R.id.menu_purchases)
        // None of these calls returns anything here, and whatever the user sees afterwards comes
        // from onDebugState. The listener returns true for every id, unknown ones included, so
        // each click counts as handled.
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.consume_purchase -> viewModel.consumePurchase()
                R.id.reset_monitor_sessions -> viewModel.resetMonitorSession()
                R.id.device_id -> viewModel.loadDeviceId()
                R.id.group_id -> viewModel.loadGroupId()
                R.id.real_user_location -> viewModel.setFakeUserLocation(false)
                R.id.mock_user_location -> viewModel.setFakeUserLocation(true)
                R.id.trial_expire -> viewModel.expireTrial()
                R.id.trial_reset -> viewModel.resetTrial()
                R.id.trial_set_for_1 -> viewModel.setTrialForOneMinute()
                // Throws straight from the click listener instead of calling the view model.
                R.id.crash_app -> throw NullPointerException()
                R.id.reset_questionnaire_count -> viewModel.resetQuestionnaire()
                R.id.device_capabilities -> viewModel.loadCapabilities()
                else -> Unit
            }
            true
        }
        popup.show()
    }

    private fun showInfoDialog(title: String, message: String) {
        showDialog(InfoDebugDialog(title, message))
    }
}
