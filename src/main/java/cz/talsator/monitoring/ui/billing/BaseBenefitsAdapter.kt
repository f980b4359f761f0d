/*
 * Base adapter for benefit rows. Each holder binds a BenefitItem into an
 * ItemFullAccountBenefitBinding. The adapter reports zero items, so a subclass must override
 * getItemCount before any row appears.
 */
package cz.talsator.monitoring.ui.billing

import androidx.recyclerview.widget.RecyclerView
import cz.talsator.monitoring.ui.billing.fragments.benefits.BenefitItem
import viewbinding.ItemFullAccountBenefitBinding

abstract class BaseBenefitsAdapter : RecyclerView.Adapter<BaseBenefitsAdapter.BenefitViewHolder>() {

    override fun getItemCount(): Int = 0

    abstract inner class BenefitViewHolder(viewBinding: ItemFullAccountBenefitBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {
        abstract fun bind(item: BenefitItem)
    }
}
