package cz.talsator.monitoring.ui.main.fragments.explore

import cz.talsator.monitoring.ui.main.BaseMainFragment

/**
 * Binding type is Any, so this fragment declares no view binding of its own and adds no behaviour
 * beyond the base.
 */
class ExploreFragment : BaseMainFragment<Any>()
