/*
 * Shows the screen that starts pairing. Its buttons open the producer or consumer pairing
 * fragment, open the access activity in login or register mode, or ask the view model to register
 * an anonymous user. It does not act on that registration result directly. Instead it observes the
 * view model's state and renders each emission: a loading indicator while the call runs, the main
 * activity once pairing is skipped, and an error or no-internet dialog on failure.
 */
package cz.talsator.monitoring.ui.pairing.fragments.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cz.talsator.annie3.R

import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.ui.access.AccessActivity
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.pairing.fragments.BasePairingFragment
import cz.talsator.monitoring.ui.pairing.fragments.consumer.ConsumerFragment
import cz.talsator.monitoring.ui.pairing.fragments.producer.ProducerFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

import viewbinding.StartPairingBinding
import cz.talsator.monitoring.extensions.showNoInternetDialog

class PairingFragment : BasePairingFragment<StartPairingBinding>() {

    private val viewModel: PairingVM by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflating with attachToParent false lets the fragment manager attach the returned view
        // to the container.
        val view = bindViewWithLoading(StartPairingBinding.inflate(inflater, container, false))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every state emission is sent to renderState. LiveData replays its latest value to a new
        // observer, so a recreated view renders the last state again; for example, a stored Error
        // shows its dialog once more.
        observeNonNull(viewModel.state) {
            renderState(it)
        }

        withBinding {
            createCode.setSafeClickListener {
                logEvent("start_pairing_create_code")
                showFragment(ProducerFragment())
            }

            enterCode.setSafeClickListener {
                logEvent("start_pairing_enter_code")
                showFragment(ConsumerFragment())
            }

            // Skipping does not navigate by itself. The main activity opens only when the view
            // model later reports PairingSkipped.
            skipPairing.setSafeClickListener {
                logEvent("continue_free_user")
                viewModel.registerAnonymously()
            }

            login.setSafeClickListener {
                startActivity(
                    AccessActivity::class.java,
                    AccessActivity.createArguments(AccountVM.AuthMode.LOGIN)
                )
            }

            // This differs from the login button only by the extra true argument passed to
            // createArguments.
            register.setSafeClickListener {
                startActivity(
                    AccessActivity::class.java,
                    AccessActivity.createArguments(AccountVM.AuthMode.REGISTER, true)
                )
            }
        }
    }

    private fun renderState(state: PairingVM.PairingState) {
        // Every non-Loading state clears the indicator, so it stays visible only while
        // registration is in progress.
        setLoading(state is PairingVM.PairingState.Loading)
        // Loading falls to the else branch, so its only effect is the setLoading call above.
        when (state) {
            is PairingVM.PairingState.PairingSkipped -> {
                Timber.i("Pairing skipped successfully")
                startActivity(MainActivity::class.java)
            }
            is PairingVM.PairingState.Error -> showErrorDialog()
            PairingVM.PairingState.NoInternet -> showNoInternetDialog(R.string.confirm_button_title)
            else -> Unit
        }
    }
}
