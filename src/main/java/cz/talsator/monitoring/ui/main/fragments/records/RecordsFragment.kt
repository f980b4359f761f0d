package cz.talsator.monitoring.ui.main.fragments.records

import cz.talsator.monitoring.ui.main.BaseMainFragment

/**
 * Binding type is Any, so no view binding is declared here and all behaviour comes from the base.
 */
class RecordsFragment : BaseMainFragment<Any>()
