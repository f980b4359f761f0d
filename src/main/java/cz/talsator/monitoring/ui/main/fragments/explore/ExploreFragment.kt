package cz.talsator.monitoring.ui.main.fragments.explore

import androidx.viewbinding.ViewBinding
import cz.talsator.monitoring.ui.main.BaseMainFragment

/**
 * Binding type is the plain ViewBinding, so this fragment declares no view binding of its own and
 * adds no behaviour beyond the base.
 */
class ExploreFragment : BaseMainFragment<ViewBinding>()
