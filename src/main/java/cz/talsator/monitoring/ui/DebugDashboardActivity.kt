/*
 * Base dashboard activity that inflates the dashboard layout and adds a debug tool only when
 * DebugVM reports the debug build flag. Tapping the debug button opens a popup menu whose items
 * call DebugVM actions. Each DebugState published through the view model's state is shown as a
 * toast.
 */
package cz.talsator.monitoring.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import viewbinding.ActivityDashboardBinding
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.observe
import cz.talsator.monitoring.ui.DebugVM.DebugState.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import cz.talsator.monitoring.extensions.showToast

/**
 * Base activity that shows a debug menu button when the debug menu is enabled.
 */
abstract class DebugDashboardActivity : BaseActivity<ActivityDashboardBinding>() {

  /**
   * The Koin delegate resolves this lazily, so the first access happens in onCreate.
   */
  private val viewModel: DebugVM by viewModel()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Runs whether or not the debug flag is set; only the block below depends on it.
    setupLoadingView(ActivityDashboardBinding.inflate(layoutInflater))
    // When the flag is false, no state observer is registered and the button keeps its layout
    // visibility.
    if (viewModel.getDebugBuildFlag()) {
      observe(viewModel.state) {
        onDebugStateChanged(it)
      }
      binding.debugMenuButton.apply {
        visibility = View.VISIBLE
        setOnClickListener { onOverflowClick(it) }
      }
    }
  }

  private fun onDebugStateChanged(state: DebugVM.DebugState) {
    showStateMessage(state)
  }

  private fun showStateMessage(state: DebugVM.DebugState) {
    // There is no else branch, so this compiles only while it covers every DebugState case, and a
    // new state needs a branch here.
    val text = when (state) {
      TrialReset -> "Trial time has been reset to default value."
      TrialSetForOneMinute -> "Trial time has been set for 1 minute."
      TrialExpired -> "Trial time has been to set to expired state."
      FakeUserLocation -> "User location has been mocked."
      RealUserLocation -> "User location has been reset to real one."
      ConsumeInAppSuccess -> "InApp has been successfully consumed."
      ConsumeInAppFailure -> "InApp has not been successfully consumed!"
      MonitorSessionReset -> "Long monitor sessions reset."
      QuestionnaireReset -> "Questionnaire recurrence reset."
      Error -> "Something unexpected happened"
      is DeviceIdFound -> "Device ID: ${state.deviceId}"
      is GroupIdFound -> "Group ID: ${state.groupId}"
      is CapabilitiesFound -> state.capabilities
    }
    showToast(text)
  }

  private fun onOverflowClick(view: View) {
    showOverflowMenu(view)
  }

  private fun showOverflowMenu(view: View) {
    // A new popup anchored to the tapped view is built on every click.
    PopupMenu(this, view).apply {
      menuInflater.inflate(R.menu.debug_menu, menu)
      setOnMenuItemClickListener { item -> onMenuItemClicked(item) }
      show()
    }
  }

  private fun onMenuItemClicked(item: MenuItem):Boolean{
    when (item.itemId) {
      R.id.trial_expire -> viewModel.expireTrial()
      R.id.trial_reset -> viewModel.resetTrial()
      R.id.trial_set_for_1 -> viewModel.setTrialForOneMinute()
      // Throws from the click listener on the main thread.
      R.id.crash_app -> throw NullPointerException()
      // False resets the location to the real one, true mocks it.
      R.id.real_user_location -> viewModel.setFakeUserLocation(false)
      R.id.mock_user_location -> viewModel.setFakeUserLocation(true)
      R.id.consume_purchase -> viewModel.consumePurchase()
      R.id.reset_long_sessions -> viewModel.resetMonitorSession()
      R.id.reset_questionnaire_count -> viewModel.resetQuestionnaire()
    }
    // Reports every click as handled, including ids that match no branch.
    return true
  }
}
