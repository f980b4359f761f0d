/*
 * Shows the registration screen the same way as login. The binding gets a toolbar titled with the
 * register string, bindViews gets the root view, and the log-in button switches back to login
 * mode.
 */
package cz.talsator.monitoring.ui.access.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.access.AccountVM
import viewbinding.RegisterFragmentBinding

class RegisterFragment : BaseRegisterFragment<RegisterFragmentBinding>() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = RegisterFragmentBinding.inflate(inflater, container, false)
        val view = bindViewWithToolbarAndLoading(binding, R.string.register_title)
        bindViews(view.rootView)
        return view
    }

    /**
     * Loading calls from the base class are passed unchanged to setLoading.
     */
    override fun showLoading(isLoading: Boolean, loadingMessage: Int?) {
        setLoading(isLoading, loadingMessage)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        withBinding {
            logIn.setOnClickListener { switchAccessMode(AccountVM.AuthMode.LOGIN) }
        }
    }
}
