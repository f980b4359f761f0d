/*
 * Shows the login screen. It inflates its binding, hands it to the base class for toolbar and
 * loading setup, binds the root views, and adds a button that switches to registration.
 */
package cz.talsator.monitoring.ui.access.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.access.AccountVM
import timber.log.Timber
import viewbinding.FragmentLoginBinding

class LoginFragment : BaseLoginFragment<FragmentLoginBinding>() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentLoginBinding.inflate(inflater, container, false)
        val view = bindViewWithToolbarAndLoading(binding, R.string.login_title)
        // bindRootViews gets the root of the view returned by the toolbar helper, not the binding.
        bindRootViews(view.rootView)
        return view
    }

    /**
     * Loading requests from the base login logic are passed unchanged to setLoading.
     */
    override fun showLoading(isLoading: Boolean, messageRes: Int?) {
        setLoading(isLoading, messageRes)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("onViewCreated")

        withBinding {
            register.setOnClickListener { switchAccessMode(AccountVM.AuthMode.REGISTER) }
        }
    }
}
