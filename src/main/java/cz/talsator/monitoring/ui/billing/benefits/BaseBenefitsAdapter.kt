/*
 * Abstract RecyclerView adapter base for benefit lists. It reports zero items until a subclass
 * overrides the count, and subclasses supply how a BenefitItem is bound.
 */
package cz.talsator.monitoring.ui.billing.benefits

import androidx.recyclerview.widget.RecyclerView
import cz.talsator.monitoring.ui.billing.fragments.benefits.BenefitItem
import viewbinding.ItemFullAccountBenefitBinding

abstract class BaseBenefitsAdapter : RecyclerView.Adapter<BaseBenefitsAdapter.BenefitViewHolder>() {

    override fun getItemCount(): Int = 0

    abstract inner class BenefitViewHolder(viewBinding: ItemFullAccountBenefitBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        abstract fun bind(item: BenefitItem)
    }
}
