/*
 * Shows one row per BenefitItem: the row count comes from the enum, each position becomes an entry
 * through fromPosition, and the inner holder writes that entry's icon and title into the inflated
 * row binding.
 */
package cz.talsator.monitoring.ui.billing.fragments.benefits

import android.view.LayoutInflater
import android.view.ViewGroup
import cz.talsator.monitoring.ui.billing.BaseBenefitsAdapter
import viewbinding.ItemFullAccountBenefitBinding

class FullAccountBenefitsAdapter : BaseBenefitsAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BenefitViewHolder {
        val binding =
            ItemFullAccountBenefitBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BenefitViewHolder(binding)
    }

    override fun getItemCount(): Int {
        // Five entries give positions 0 to 4, which fromPosition maps one to one; a new entry also
        // needs a case there, or its row repeats LIVE_STREAM_VIDEO.
        return BenefitItem.values().size
    }

    override fun onBindViewHolder(holder: BaseBenefitsAdapter.BenefitViewHolder, position: Int) {
        holder.bind(BenefitItem.fromPosition(position))
    }

    inner class BenefitViewHolder(
        private val binding: ItemFullAccountBenefitBinding
    ) : BaseBenefitsAdapter.BenefitViewHolder(binding) {

        override fun bind(benefitItem: BenefitItem) {
            binding.benefitIcon.setImageResource(benefitItem.iconRes)
            binding.benefitText.setText(benefitItem.titleRes)
        }
    }
}
