/*
 * Splash screen that asks SplashActivityVM for the app's starting state and reacts to each state
 * it publishes. onCreate sets up the loading view, subscribes to appState and then starts the
 * load. observeInitialAppState turns each state into one of these: the loading indicator, a jump
 * to onboarding, pairing or the main screen, or an error dialog.
 */
package cz.talsator.monitoring.ui.splash

import android.os.Bundle
import cz.talsator.monitoring.extensions.showErrorDialog
import cz.talsator.monitoring.extensions.showNoInternetDialog
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.extensions.startActivity
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.onboarding.OnBoardingActivity
import cz.talsator.monitoring.ui.pairing.PairingActivity
import cz.talsator.monitoring.ui.splash.SplashActivityVM.InitialAppState
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import viewbinding.SplashActivityBinding

class SplashActivity : BaseActivity<SplashActivityBinding>() {

    private val viewModel by viewModel<SplashActivityVM>()

    private fun observeInitialAppState(appState: InitialAppState) {
        Timber.d("observeInitialAppState(): $appState")
        // Only Loading shows the indicator; every other state hides it before navigating or
        // opening a dialog.
        setLoading(appState == InitialAppState.Loading)
        when (appState) {
            InitialAppState.Tutorial -> startActivity(OnBoardingActivity::class.java)
            InitialAppState.Pairing -> startActivity(PairingActivity::class.java)
            InitialAppState.Paired -> startActivity(MainActivity::class.java)
            // The retry runs the whole load again, so Loading is posted anew before the next
            // outcome.
            InitialAppState.NoInternetError -> showNoInternetDialog { viewModel.loadInitialAppState() }
            InitialAppState.Error -> showErrorDialog()
            else -> Unit
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = SplashActivityBinding.inflate(layoutInflater)
        setupLoadingView(binding)

        Timber.d("onCreate()")
        // Subscribing before the load starts lets the states it posts reach
        // observeInitialAppState.
        observeNonNull(viewModel.appState, ::observeInitialAppState)
        viewModel.loadInitialAppState()
    }
}
