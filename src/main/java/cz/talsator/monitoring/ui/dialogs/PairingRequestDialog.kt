package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.pairing.fragments.producer.ProducerVM
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PairingRequestDialog : BaseDialogFragment {

    /**
     * Scoped to the activity so the dialog reaches the same ProducerVM as the pairing screen that
     * shows it.
     */
    private val viewModel: ProducerVM by sharedViewModel()

    /**
     * Needed for recreation by the framework; the device name then comes from the restored
     * arguments.
     */
    @Suppress("unused")
    constructor(): super()

    constructor(deviceName: String): super() {
        arguments = bundleOf("device_name" to deviceName)
    }

    /**
     * Decline, confirm and close all resolve the request through confirmPairing, so it never stays
     * unanswered.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.alert_title_notice)
            .setTitle(String.format(requireContext().getString(R.string.pairing_message), getArgumentOr<String>("device_name", "")))
            .setPositiveButton(R.string.pairing_action_confirm) {
                logEvent("pairing_accept")
                viewModel.confirmPairing(true)
            }
            .setNegativeButton(R.string.pairing_action_decline) {
                logEvent("pairing_dismiss")
                viewModel.confirmPairing(false)
            }
            .setOnCloseListener { viewModel.confirmPairing(false) }
            .create()
    }
}
