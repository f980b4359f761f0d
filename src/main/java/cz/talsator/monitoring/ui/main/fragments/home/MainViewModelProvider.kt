package cz.talsator.monitoring.ui.main.fragments.home

import androidx.fragment.app.Fragment
import cz.talsator.monitoring.ui.main.MainActivityVM
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.core.parameter.ParametersHolder
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.qualifier.Qualifier

@Suppress("DEPRECATION")
class MainViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: Function0<ViewModelOwner>,
    private val parameters: Function0<ParametersHolder>?
) : Function0<MainActivityVM> {
    /**
     * Resolves MainActivityVM through getSharedViewModel, passing the given qualifier, owner and parameters,
     * each of which may be null. The owner decides whose view model store holds the instance.
     */
    override fun invoke(): MainActivityVM {
        return fragment.getSharedViewModel(qualifier, MainActivityVM::class, owner, parameters)
    }
}
