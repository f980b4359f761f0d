/*
 * Invites the user to fill in a questionnaire and records the answer in MonitoringViewModel.
 * Accepting opens the questionnaire URL in a viewer and marks it done; cancelling raises a cancel
 * count. The close button is hidden, so only these two buttons are offered.
 */
package cz.talsator.monitoring.ui.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.main.MonitoringViewModel
import cz.talsator.annie3.R
import org.koin.android.ext.android.inject

class QuestionnaireDialog : BaseDialogFragment() {

    private val service : MonitoringViewModel by inject()

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.questionnaire_alert_title)
            .setTitle(R.string.questionnaire_alert_message)
            .setAnimation(R.raw.anim_feedback_success)
            .setPositiveButton(R.string.questionnaire_alert_ok) {
                val url = getString(R.string.questionnaire_url)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

                // Runs only after startActivity returns, so the questionnaire is not marked done
                // if launching the viewer throws.
                service.markQuestionnaireDone()
            }
            .setNegativeButton(R.string.questionnaire_alert_cancel) {
                service.incrementQuestionnaireCancelledCount()
            }
            .hideCloseButton()
            .create()
    }
}
