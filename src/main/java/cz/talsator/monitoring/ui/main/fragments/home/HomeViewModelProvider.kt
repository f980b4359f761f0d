package cz.talsator.monitoring.ui.main.fragments.home

import android.content.ComponentCallbacks
import app.main.MonitoringViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.core.parameter.ParametersHolder
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.Qualifier

@Suppress("DEPRECATION")
class HomeViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val owner: Function0<ViewModelOwner>,
    private val parameters: Function0<ParametersHolder>?
) : Function0<MonitoringViewModel> {
    /**
     * Resolves MonitoringViewModel through getViewModel with the given qualifier, owner and parameters.
     * The store and saved state come from the owner, not from callbacks.
     */
    override fun invoke(): MonitoringViewModel {
        return callbacks.getViewModel(qualifier, MonitoringViewModel::class, owner, parameters)
    }
}
