/*
 * Shows FAQ questions whose answers expand and collapse on tap, and records which are open as a
 * list of question numbers that the caller owns and can read back. Each tap in a view holder flips
 * the answer's visibility, adds or removes that question's number in the shared list, and asks the
 * adapter to rebind the row, so onBindViewHolder sets the open state again from the list.
 */
package cz.talsator.monitoring.ui.settings.faq

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cz.talsator.annie3.R
import app.model.FaqQuestion
import viewbinding.ItemFaqQuestionBinding

class FaqAdapter(
    val openItemsIds: ArrayList<Int>,
    private val context: Context,
    private val faqItems: List<FaqQuestion>,
) : RecyclerView.Adapter<FaqAdapter.FaqViewHolder>() {

    inner class FaqViewHolder(private val binding: ItemFaqQuestionBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(faqItem: FaqQuestion, areDetailsOpen: Boolean) {
            binding.run {
                question.text = context.getString(faqItem.questionRes)
                answer.text = context.getString(faqItem.answerRes)
                groupAnswer.isVisible = areDetailsOpen
                root.isActivated = areDetailsOpen
                root.setOnClickListener { toggleAnswer(faqItem) }
            }
        }

        private fun toggleAnswer(faqItem: FaqQuestion) {
            // The decision comes from what is on screen: a visible answer means this tap closes
            // it.
            val willBeClosed = binding.groupAnswer.isVisible
            binding.run {
                root.isActivated = !willBeClosed
                groupAnswer.isVisible = !willBeClosed
            }
            if (willBeClosed) {
                openItemsIds.remove(faqItem.number)
                binding.caret.setImageResource(R.drawable.ic_caret_down)
            } else {
                binding.caret.setImageResource(R.drawable.ic_caret_up)
                openItemsIds.add(faqItem.number)
            }
            // Rebinding this row makes its open state come from openItemsIds.
            notifyItemChanged(bindingAdapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        return FaqViewHolder(ItemFaqQuestionBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        holder.bind(faqItems[position], openItemsIds.contains(faqItems[position].number))
    }

    override fun getItemCount(): Int = faqItems.size
}
