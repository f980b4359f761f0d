package cz.talsator.monitoring.ui.main.fragments.records

import androidx.viewbinding.ViewBinding
import cz.talsator.monitoring.ui.main.BaseMainFragment

/**
 * Binding type is the plain ViewBinding, so no view binding is declared here and all behaviour
 * comes from the base.
 */
class RecordsFragment : BaseMainFragment<ViewBinding>()
