/*
 * Shows one avatar tile for each AvatarType constant, in declaration order, so an item's position
 * is both its index into AvatarType.values() and its stable id. The holder loads the built-in
 * image for its type, except that the customizable tile loads the image at the shared avatar URI
 * with a circle crop once that URI is set. Only the customizable tile gets a click listener from
 * this adapter, and tapping it calls onCustomAvatar.
 */
package cz.talsator.monitoring.ui.subjects

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.AvatarType
import cz.talsator.monitoring.extensions.loadAvatar
import cz.talsator.monitoring.extensions.loadUri
import timber.log.Timber
import viewbinding.ItemAvatarBinding

class SubjectAvatarAdapter(
    private val onCustomAvatar: () -> Unit
) : RecyclerView.Adapter<SubjectAvatarAdapter.AvatarViewHolder>() {


    /**
     * This value is read at bind time, so after changing it the caller has to notify the adapter
     * before the customizable tile shows the new image.
     */
    var avatar: Uri? = null

    init {
        // The stable ids come from getItemId, which returns the position. That is enough because
        // the list is always the fixed set of AvatarType constants.
        setHasStableIds(true)
    }


    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        Timber.d("Bind $position")
        holder.itemView.also { itemView ->
            val type = AvatarType.values()[position]
            holder.bind(type, avatar)
            if (type == AvatarType.CUSTOMIZABLE) {
                itemView.setOnClickListener {
                    onCustomAvatar()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemAvatarBinding.inflate(LayoutInflater.from(parent.context), parent, false).run {
        AvatarViewHolder(this)
    }

    override fun getItemCount() = AvatarType.values().size

    override fun getItemId(position: Int) = position.toLong()

    inner class AvatarViewHolder(private val binding: ItemAvatarBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(avatarType: AvatarType, uri: Uri?) {
            // When a custom URI is set, only the customizable item shows that image; the others
            // keep their built-in avatar.
            if (uri != null && avatarType == AvatarType.CUSTOMIZABLE) {
                binding.avatar.loadUri(uri, R.drawable.avatar_custom, doCircleCrop = true)
            } else {
                binding.avatar.loadAvatar(avatarType)
            }
        }
    }
}
