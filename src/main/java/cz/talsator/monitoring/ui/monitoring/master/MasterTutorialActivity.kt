/*
 * Hosts the master screen's controls and a chained, step-by-step tutorial that highlights its
 * buttons. bindViews attaches the status, call-control and zoom bindings to the same layout root,
 * and the with* helpers run a block only once a binding exists. When the view model emits
 * unitEvent, the camera step starts, and each step's completion callback launches the next. The
 * final callback tells the view model the tutorial is finished.
 */
package cz.talsator.monitoring.ui.monitoring.master

import android.os.Bundle
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.helpers.TutorialHelper
import cz.talsator.monitoring.ui.BaseActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import viewbinding.MasterActivityBinding
import viewbinding.SubjectStatusBinding
import viewbinding.VideoCallControlsBinding
import viewbinding.ZoomControlsBinding

abstract class MasterTutorialActivity : BaseActivity<MasterActivityBinding>() {
    /**
     * Nullable rather than lateinit, so withTopControls quietly skips its block until bindViews
     * has run.
     */
    private var topControls: SubjectStatusBinding? = null
    protected lateinit var bottomControls: VideoCallControlsBinding
    protected lateinit var zoomControls: ZoomControlsBinding
    protected val viewModel: MasterActivityVM by viewModel()
    private var masterEnabled = false

    // Tutorial steps run in order: camera -> listening -> talking -> settings
    private fun showSettingsTutorial() {
        TutorialHelper.showTutorial(
            this,
            findMenuItemView(R.id.parent_settings),
            R.string.settings_title,
            R.string.tutorial_unit_settings_bar_button_subtitle
        ) {
            // The last step in the chain, so completion is recorded only after every earlier step
            // has been dismissed.
            viewModel.markMasterTutorialDone()
        }
    }

    private fun showListeningTutorial() {
        TutorialHelper.showTutorial(
            this,
            bottomControls.mute,
            R.string.tutorial_master_unit_listening_title_clone,
            R.string.tutorial_master_unit_listening_subtitle_clone
        ) {
            showTalkingTutorial()
        }
    }

    private fun showTalkingTutorial() {
        TutorialHelper.showTutorial(
            this,
            bottomControls.talk,
            R.string.tutorial_master_unit_talking_title_clone,
            R.string.tutorial_master_unit_talking_subtitle_clone,
        ) {
            showSettingsTutorial()
        }
    }

    private fun showCameraTutorial() {
        TutorialHelper.showTutorial(
            this,
            bottomControls.videoControl,
            R.string.tutorial_master_unit_camera_title_shared,
            R.string.tutorial_master_unit_camera_subtitle_clone
        ) {
            showListeningTutorial()
        }
    }

    protected fun withBottomControls(block: VideoCallControlsBinding.() -> Unit) {
        // Reading an unset lateinit property throws, so this check makes calls made before
        // bindViews a no-op.
        if (::bottomControls.isInitialized)
            bottomControls.block()
    }

    /**
     * All three bindings come from views.root, so the layout must contain the child views each
     * binding looks up.
     */
    protected fun bindViews() {
        topControls = SubjectStatusBinding.bind(views.root)
        bottomControls = VideoCallControlsBinding.bind(views.root)
        zoomControls = ZoomControlsBinding.bind(views.root)
    }

    protected fun withTopControls(block: SubjectStatusBinding.() -> Unit) {
        topControls?.block()
    }

    protected fun withZoomControls(block: ZoomControlsBinding.() -> Unit) {
        if (::zoomControls.isInitialized)
            zoomControls.block()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The chain reads bottomControls without a guard, so bindViews must run before this event
        // arrives, or the lateinit access throws.
        observeNonNull(viewModel.unitEvent) {
            showCameraTutorial()
        }
        observeNonNull(viewModel.booleanFlow) { value ->
            masterEnabled = value
        }
        viewModel.checkTutorialAndNotify()
        viewModel.loadScreenshotTutorialDone()
    }
}
