/*
 * Entry screen of pairing with five actions. Creating a code, entering a code, logging in and
 * registering each navigate to another fragment, while skipping asks StartPairingVM to register an
 * anonymous user. The fragment observes the view model's state and shows the loading indicator
 * while the state is Loading. A skipped pairing opens the dashboard, and failure states show an
 * error or no-internet dialog. Button handlers only start work; every result comes back through
 * the observed state.
 */
package cz.talsator.monitoring.ui.pairing.fragments.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.extensions.observe
import cz.talsator.monitoring.extensions.setSafeClickListener
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.ui.access.fragments.LoginFragment
import cz.talsator.monitoring.ui.access.fragments.RegisterFragment
import cz.talsator.monitoring.ui.dashboard.DashboardActivity
import cz.talsator.monitoring.ui.pairing.fragments.BasePairingFragment
import cz.talsator.monitoring.ui.pairing.fragments.consumer.ConsumerFragment
import cz.talsator.monitoring.ui.pairing.fragments.producer.ProducerFragment
import cz.talsator.monitoring.ui.pairing.fragments.start.StartPairingVM.StartPairingState
import viewbinding.StartPairingBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import cz.talsator.monitoring.extensions.showNoInternetDialog

class StartPairingFragment : BasePairingFragment<StartPairingBinding>() {
    private val startPairingVM: StartPairingVM by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = StartPairingBinding.inflate(inflater, container, false)
        return bindViewWithLoading(binding)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observe(startPairingVM.state) { handleState(it) }

        withBinding {
            createCode.setSafeClickListener(createCodeListener())
            enterCode.setSafeClickListener(enterCodeListener())
            skipPairing.setSafeClickListener(skipPairingListener())
            login.setSafeClickListener(loginListener())
            register.setSafeClickListener(registerListener())
        }
    }

    /**
     * Each click builds a fresh fragment instance, so no screen state is shared between visits.
     */
    private fun createCodeListener(): (View) -> Unit = { navigateToFragment(ProducerFragment()) }

    private fun enterCodeListener(): (View) -> Unit = { navigateToFragment(ConsumerFragment()) }

    /**
     * Returns right away. Success or failure arrives later through the observed state and
     * handleState.
     */
    private fun skipPairingListener(): (View) -> Unit = { startPairingVM.registerAnonymous() }

    private fun loginListener(): (View) -> Unit = { navigateToFragment(LoginFragment()) }

    private fun registerListener(): (View) -> Unit = { navigateToFragment(RegisterFragment()) }

    private fun handleState(state: StartPairingState) {
        // Every state other than Loading hides the indicator before its own branch runs.
        setLoading(state is StartPairingState.Loading)
        when (state) {
            is StartPairingState.PairingSkipped -> {
                Timber.i("Pairing skipped successfully")
                startActivity(DashboardActivity::class.java)
            }
            is StartPairingState.Error -> showErrorDialog()
            // The dialog's button uses the confirm title string.
            StartPairingState.NoInternet -> showNoInternetDialog(R.string.confirm_button_title)
            else -> { /* Do nothing */ }
        }
    }
}
