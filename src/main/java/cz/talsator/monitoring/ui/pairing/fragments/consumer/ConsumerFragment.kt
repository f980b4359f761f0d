/*
 * The typed code comes from the text field's done action, and the scanned code comes back from the
 * scanner activity. Both go to ConsumerVM.pairWithCode, and the view model's pairingState then
 * drives the screen through handleState. The loading overlay, the dialogs and the final navigation
 * react to that state, not to the calls that started pairing.
 */
package cz.talsator.monitoring.ui.pairing.fragments.consumer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.google.zxing.integration.android.IntentIntegrator
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.doOnDoneButton
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.showDialog
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.dialogs.PairingDeclinedDialog
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.pairing.PairingActivity
import cz.talsator.monitoring.ui.pairing.fragments.BasePairingFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import viewbinding.FragmentConsumerBinding

/**
 * Pairs this device with the one showing a code: the code is typed in or scanned from its QR code.
 */
class ConsumerFragment : BasePairingFragment<FragmentConsumerBinding>() {
    private val viewModel by viewModel<ConsumerVM>()

    // Registered while the fragment is created, as activity result launchers must be.
    private val qrScanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onQrResult(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The variant with toolbar and loading is needed because handleState calls setLoading,
        // which does nothing unless the layout's loading overlay was bound here.
        return bindViewWithToolbarAndLoading(
            FragmentConsumerBinding.inflate(inflater, container, false),
            R.string.pair_enter_code
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeNonNull(viewModel.pairingState, ::handleState)
        views {
            inputCode.doOnDoneButton { code ->
                hideKeyboard()
                // The field's text is sent as typed, with no trimming or check here.
                viewModel.pairWithCode(code.toString())
            }
            scanQrCode.setOnClickListener {
                // ZXing's IntentIntegrator builds the scanner intent, but qrScanLauncher launches
                // it, so the result arrives in onQrResult.
                qrScanLauncher.launch(IntentIntegrator.forSupportFragment(this@ConsumerFragment).createScanIntent())
            }
        }
    }

    private fun onQrResult(result: ActivityResult) {
        // A cancelled scan has no contents and pairs nothing.
        IntentIntegrator.parseActivityResult(result.resultCode, result.data).contents?.let { code ->
            Timber.d("Pairing code got by QR code: $code")
            // A scanned code takes the same path as a typed one, so handleState shows its outcome
            // too.
            viewModel.pairWithCode(code)
        }
    }

    private fun handleState(state: ConsumerVM.ConsumerPairingState) {
        // The overlay shows only in Loading; every other state hides it before its own reaction
        // runs.
        setLoading(state == ConsumerVM.ConsumerPairingState.Loading, R.string.activity_pairing)
        when (state) {
            ConsumerVM.ConsumerPairingState.PairingFinished -> {
                logEvent("successfully_paired")
                // Opened only to pair, the pairing screen closes; otherwise the main screen opens.
                if ((activity as? PairingActivity)?.closePairing == true) {
                    activity?.finish()
                } else {
                    startActivity(MainActivity::class.java)
                }
            }
            ConsumerVM.ConsumerPairingState.PairingDeclined -> showDialog(PairingDeclinedDialog())
            // Trying again sends the code that is in the field now.
            ConsumerVM.ConsumerPairingState.NoInternet ->
                showNoInternetDialog { withBinding { viewModel.pairWithCode(inputCode.text.toString()) } }
            // CodeNotFound gets its own message, while Error gets the default error dialog.
            ConsumerVM.ConsumerPairingState.CodeNotFound -> showErrorDialog(R.string.error_pairing_code_not_found)
            ConsumerVM.ConsumerPairingState.Error -> showErrorDialog()
            // Loading needs nothing beyond the overlay set above.
            ConsumerVM.ConsumerPairingState.Loading -> Unit
        }
    }
}
