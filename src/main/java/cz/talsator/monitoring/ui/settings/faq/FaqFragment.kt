/*
 * Hosts the FAQ list and keeps its expanded questions when the fragment is recreated. It saves the
 * adapter's list of open question numbers into the instance state and gives the restored list to a
 * new adapter.
 */
package cz.talsator.monitoring.ui.settings.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.SimpleItemAnimator
import cz.talsator.annie3.R
import cz.talsator.monitoring.ui.settings.fragments.BaseSettingsFragment
import app.model.FaqQuestion
import viewbinding.FragmentFaqBinding

class FaqFragment : BaseSettingsFragment<FragmentFaqBinding>() {

    private companion object {

        const val OPEN_ITEMS_IDS_KEY = "open_items_ids"
    }

    private var adapter: FaqAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = bindViewWithToolbar(FragmentFaqBinding.inflate(inflater, container, false), R.string.faq_shared)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        withBinding {
            faqList.setHasFixedSize(true)
            // With no saved state, as on first creation, all questions start collapsed.
            val openItemsIds = savedInstanceState?.getIntegerArrayList(OPEN_ITEMS_IDS_KEY) ?: ArrayList()
            adapter = FaqAdapter(openItemsIds, requireContext(), FaqQuestion.values().toList())
            faqList.adapter = adapter
            (faqList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            faqList.addItemDecoration(
                DividerItemDecoration(
                    faqList.context,
                    DividerItemDecoration.VERTICAL
                ).apply {
                    // The divider drawable is set only if the resource resolves; otherwise the
                    // decoration keeps its default divider.
                    ResourcesCompat.getDrawable(faqList.resources, R.drawable.divider, null)?.let(::setDrawable)
                }
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This stores the same list the adapter mutates, so the current open states are saved; if
        // no adapter was created, null is stored.
        outState.putIntegerArrayList(OPEN_ITEMS_IDS_KEY, adapter?.openItemsIds)
    }
}
