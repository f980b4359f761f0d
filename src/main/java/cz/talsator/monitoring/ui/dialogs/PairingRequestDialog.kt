/*
 * Asks the user to accept or decline a pairing request from a named device and passes the answer
 * to the ProducerVM of the producer screen. Accept sends true, while decline and close both send
 * false, so every way out reports a decision. Only the two buttons log an event.
 */
package cz.talsator.monitoring.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.pairing.fragments.producer.ProducerVM
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import cz.talsator.monitoring.ui.pairing.fragments.producer.ProducerFragment

class PairingRequestDialog : BaseDialogFragment {

    /**
     * Taken from the producer screen that shows it, so the dialog answers through the same ProducerVM.
     */
    private val viewModel: ProducerVM by lazy { getViewModel(clazz = ProducerVM::class, owner = { ViewModelOwner.from(parentFragmentManager.fragments.last { it is ProducerFragment }) }) }

    @Suppress("unused")
    constructor(): super()

    /**
     * The name is kept in arguments so it survives recreation through the no-argument constructor.
     */
    constructor(deviceName: String): super() {
        arguments = bundleOf("device_name" to deviceName)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        // Builds the title by putting the device_name argument, or an empty string, into the
        // pairing_message format.
        return CustomDialogBuilder(requireContext())
            .setMessage(R.string.alert_title_notice)
            .setTitle(String.format(requireContext().getString(R.string.pairing_message), getArgumentOr<String>("device_name", "")))
            .setPositiveButton(R.string.pairing_action_confirm) {
                logEvent("pairing_accept")
                // The view model is resolved lazily on its first use here; if no ProducerFragment
                // is in the parent fragment manager, last throws.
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
