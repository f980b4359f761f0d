package cz.talsator.monitoring.ui.main.fragments.home

import android.content.ComponentCallbacks
import app.main.MonitoringViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.core.parameter.ParametersHolder
import t7.a_2

@Suppress("DEPRECATION")
class HomeViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: b8.a_2?,
    private val owner: Function0<ViewModelOwner>,
    private val parameters: Function0<ParametersHolder>?
) : Function0<MonitoringViewModel> {
    /**
     * Resolves MonitoringViewModel through a_2.a with the given qualifier, owner and parameters.
     * The store and saved state come from the owner, not from callbacks.
     */
    override fun invoke(): MonitoringViewModel {
        return a_2.a(callbacks, qualifier, MonitoringViewModel::class, owner, parameters)
    }
}
