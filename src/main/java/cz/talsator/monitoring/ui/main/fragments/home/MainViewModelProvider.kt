package cz.talsator.monitoring.ui.main.fragments.home

import androidx.fragment.app.Fragment
import cz.talsator.monitoring.ui.main.MainActivityVM
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.core.parameter.ParametersHolder
import t7.b_2

@Suppress("DEPRECATION")
class MainViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: b8.a_2?,
    private val owner: Function0<ViewModelOwner>,
    private val parameters: Function0<ParametersHolder>?
) : Function0<MainActivityVM> {
    /**
     * Resolves MainActivityVM through b_2.a, passing the given qualifier, owner and parameters,
     * each of which may be null. The owner decides whose view model store holds the instance.
     */
    override fun invoke(): MainActivityVM {
        return b_2.a(fragment, qualifier, MainActivityVM::class, owner, parameters)
    }
}
