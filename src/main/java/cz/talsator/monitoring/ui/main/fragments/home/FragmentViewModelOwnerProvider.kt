package cz.talsator.monitoring.ui.main.fragments.home

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

// The hosting activity owns the view model, so it is shared with the activity.
class FragmentViewModelOwnerProvider(private val fragment: Fragment) : Function0<ViewModelOwner> {
    /**
     * requireActivity throws if the fragment is not attached, so this is invoked only on first
     * lazy access after attach.
     */
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(fragment.requireActivity(), fragment.requireActivity())
    }
}
