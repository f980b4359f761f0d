/*
 * Shows a rating prompt with an animation and three actions built through CustomDialogBuilder. The
 * yes button logs an event, hands the host activity to AppReviewHelper with a callback that opens
 * a store page, and then calls dismissRating on the injected view model. The later button only
 * logs an event, and the link button opens the settings screen in feedback mode. Cancelling logs
 * its own event, and every dismissal calls updateRating.
 */
package cz.talsator.monitoring.ui.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import app.main.MonitoringViewModel
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.helpers.AppReviewHelper
import cz.talsator.monitoring.ui.settings.AppSettingsActivity
import org.koin.android.ext.android.inject

class RateUsDialog : BaseDialogFragment() {

    private val ratingRepository: MonitoringViewModel by inject()
    private val ratingHelper: AppReviewHelper by inject()

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.rating_popup_title_clone)
            .setTitle(R.string.rating_dialog_message_clone)
            .setAnimation(R.raw.anim_rate_us)
            .setPositiveButton(R.string.yes_button_title) {
                logEvent("rating_popup_yes")
                // Nothing past the logging runs when the fragment has no activity, so neither
                // requestReview nor dismissRating is called then.
                activity?.let { activity ->
                    ratingHelper.requestReview(activity) {
                        // The store address is the store_details string with the package name
                        // appended, so the link points at this app's own listing.
                        val href = activity.getString(R.string.store_details) + activity.packageName
                        val intent = Intent(Intent.ACTION_VIEW, href.toUri())
                        activity.startActivity(intent)
                    }

                    // This runs as soon as requestReview returns and does not wait for the
                    // callback above.
                    ratingRepository.dismissRating()
                }
            }
            .setNegativeButton(R.string.rating_popup_later) {
                logEvent("rating_popup_no")
            }
            .setLinkButton(R.string.rating_popup_issue) {
                startActivity(AppSettingsActivity::class.java, AppSettingsActivity.createArguments(AppSettingsActivity.SettingsType.FEEDBACK)
                )
            }
            .hideCloseButton()
            .create()
    }

    /**
     * Runs only when the dialog is cancelled, not when a button closes it, so the cancel event is
     * kept apart from the yes and no events.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        logEvent("rating_popup_cancel")
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Called before the base handling on each dismissal, whichever way the dialog was closed.
        ratingRepository.updateRating()
        super.onDismiss(dialog)
    }
}
