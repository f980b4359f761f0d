/*
 * Runs the side of pairing that creates a code, shows it as one character per box and as a QR
 * image, and reacts to each pairing state from ProducerVM. onViewCreated subscribes to the state
 * stream first, then either asks the view model for a new code or redraws the one it already
 * holds. handleState always updates the loading overlay before acting on the state. Finishing,
 * declining, losing the network and errors each lead to another screen, dialog or retry.
 */
package cz.talsator.monitoring.ui.pairing.fragments.producer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.google.android.material.textview.MaterialTextView
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.setQrCode
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.BaseFragment
import cz.talsator.monitoring.ui.billing.saleDialogs.FullScreenBillingDialogActivity
import cz.talsator.monitoring.ui.dialogs.PairingRequestDialog
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.pairing.PairingActivity
import cz.talsator.monitoring.ui.pairing.fragments.BasePairingFragment
import cz.talsator.monitoring.ui.pairing.fragments.start.PairingFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import viewbinding.FragmentProducerBinding

class ProducerFragment : BasePairingFragment<FragmentProducerBinding>() {
    /**
     * Resolved through Koin's fragment viewModel delegate, so pairingCode outlives the view and
     * the empty check in onViewCreated sees a code created for an earlier view.
     */
    private val viewModel by viewModel<ProducerVM>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The string resource is passed along with the binding to the base class, which builds the
        // toolbar and loading views around it.
        return bindViewWithToolbarAndLoading(
            FragmentProducerBinding.inflate(inflater, container, false),
            R.string.start_button_create_code
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observe pairing state changes
        observeNonNull(viewModel.getPairingState()) { state ->
            handleState(state)
        }

        // Reuse an existing pairing code instead of creating a new one
        if (viewModel.pairingCode.isEmpty()) {
            Timber.i("Run producer flow")
            // The result arrives later as state changes through the observer registered above, not
            // as a return value.
            viewModel.createPairingCode()
        } else {
            showCode(viewModel.pairingCode)
            Timber.i("Skip producer flow - code ${viewModel.pairingCode} already exists")
        }
    }

    private fun handleState(state: ProducerVM.ProducerPairingState) {
        // Runs for every state, so any state other than CreatingCode or ConfirmingPairing hides a
        // loading overlay left by an earlier one.
        updateLoading(state)
        when (state) {
            is ProducerVM.ProducerPairingState.CodeCreated -> {
                Timber.i("Code created: ${state.code}")
                views {
                    showCode(state.code)
                    // Draws the same code string the boxes show, so both forms always match.
                    qrCode.setQrCode(state.code, 300) // Set QR Code
                }
            }
            is ProducerVM.ProducerPairingState.PairingReady -> {
                Timber.i("Pairing ready")
            }
            is ProducerVM.ProducerPairingState.PairingRequest -> {
                Timber.i("Pairing request")
                // The dialog receives only the requesting device's name.
                showDialog(PairingRequestDialog(state.deviceName))
            }
            ProducerVM.ProducerPairingState.PairingFinished -> {
                logEvent("successfully_paired")
                val parentActivity = activity as? PairingActivity
                // closePairing is checked first, so if both flags are true the activity finishes
                // and MainActivity is not started.
                if (parentActivity != null && parentActivity.closePairing) {
                    Timber.i("Closing Pairing Activity")
                    activity?.finish()
                } else if (parentActivity != null && parentActivity.openMain) {
                    Timber.i("Starting Main Activity")
                    startActivity(MainActivity::class.java)
                } else {
                    // Also reached when the host is not a PairingActivity, since the safe cast
                    // then gives null and both earlier checks fail.
                    Timber.i("Showing year sale dialog")
                    startActivity(
                        FullScreenBillingDialogActivity::class.java,
                        FullScreenBillingDialogActivity.createArguments(FullScreenBillingDialogActivity.SaleType.YEARLY_SALE)
                    )
                }
            }
            ProducerVM.ProducerPairingState.PairingDeclined -> {
                // A decline swaps this screen for a fresh PairingFragment.
                showFragment(PairingFragment())
            }
            ProducerVM.ProducerPairingState.NoInternet -> {
                // The retry asks for a brand-new code, and its outcome comes back through
                // handleState.
                showNoInternetDialog(action = { viewModel.createPairingCode() })
            }
            ProducerVM.ProducerPairingState.Error -> {
                Timber.e("Pairing error")
                showErrorDialog()
            }
            else -> Unit
        }
    }

    private fun updateLoading(state: ProducerVM.ProducerPairingState) {
        when (state) {
            is ProducerVM.ProducerPairingState.CreatingCode -> {
                setLoading(true, R.string.activity_creating_pairing_code)
            }
            is ProducerVM.ProducerPairingState.ConfirmingPairing -> {
                setLoading(true, R.string.activity_pairing)
            }
            else -> setLoading(false, null)
        }
    }

    private fun showCode(code: String) {
        views {
            // Fill one character per code box when the counts match
            if (code.length == codeBoxes.childCount) {
                // With a six-character code and six boxes, box 0 gets code[0] and box 5 gets
                // code[5]; on any other length the boxes keep their old text and nothing is
                // reported.
                for ((i, codeBox) in codeBoxes.children.withIndex()) {
                    (codeBox as MaterialTextView).text = code[i].toString()
                }
            }
        }
    }

    private companion object
}
