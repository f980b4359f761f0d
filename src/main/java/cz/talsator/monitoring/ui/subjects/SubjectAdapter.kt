/*
 * Shows subjects as RecyclerView rows through ListAdapter, diffing each submitted list with
 * DIFF_UTIL. Each ViewHolder binds a name, an active flag and an avatar, and forwards edit, delete
 * and row clicks to the constructor callbacks. It refuses to delete the last subject. Built-in
 * avatars come from a theme attribute. A customizable avatar with a URL is loaded in a coroutine
 * on the adapter's own main-thread scope, after SubjectAuth is fetched through the Koin-injected
 * use case.
 */
package cz.talsator.monitoring.ui.subjects

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.SubjectWithState
import cz.talsator.monitoring.device.models.AvatarType
import cz.talsator.monitoring.extensions.getAvatarAttr
import cz.talsator.monitoring.extensions.loadImage
import cz.talsator.monitoring.extensions.loadResource
import cz.talsator.monitoring.extensions.resolveAttributeResourceId
import cz.talsator.monitoring.extensions.showToast
import cz.talsator.monitoring.network.models.SubjectAuth
import coil.request.CachePolicy
import app.usecase.FetchSubjectAuthUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Headers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import viewbinding.ItemSubjectBinding
import kotlin.coroutines.CoroutineContext

class SubjectAdapter(
    private val context: Context,
    private val onEditSubject: (SubjectWithState) -> Unit,
    private val onDeleteSubject: (SubjectWithState) -> Unit,
    private val onSelectMonitorSubject: (SubjectWithState) -> Unit,
) :
    ListAdapter<SubjectWithState, SubjectAdapter.ViewHolder>(DIFF_UTIL), CoroutineScope,
    KoinComponent {

    private companion object {
        private val DIFF_UTIL = object : DiffUtil.ItemCallback<SubjectWithState>() {
            // Full equality, so any changed field makes the row rebind.
            override fun areContentsTheSame(oldItem: SubjectWithState, newItem: SubjectWithState) =
                oldItem == newItem

            // Identity includes active, so id 5 going from active to inactive counts as a removed
            // row plus an inserted one, not a changed row.
            override fun areItemsTheSame(
                oldItem: SubjectWithState,
                newItem: SubjectWithState
            ) =
                oldItem.id == newItem.id && oldItem.active == newItem.active
        }
    }

    private var headers: Headers? = null
    private val job = Job()
    /**
     * Coroutines started by launch run on the main thread as children of job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    inner class ViewHolder(private val binding: ItemSubjectBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private fun onEdit(subject: SubjectWithState) {
            this@SubjectAdapter.onEditSubject(subject)
        }

        private fun onDelete(subject: SubjectWithState) {
            // Counted at click time: with two subjects the callback runs, and with one a toast is
            // shown instead.
            if (currentList.size > 1) {
                this@SubjectAdapter.onDeleteSubject(subject)
            } else {
                context.showToast(R.string.not_allowed_delete_last_subject_clone)
            }
        }

        private fun onSelectMonitor(subject: SubjectWithState) {
            this@SubjectAdapter.onSelectMonitorSubject(subject)
        }

        /**
         * Listeners are set again on each bind because holders are recycled and must capture the
         * subject now shown.
         */
        fun bind(subject: SubjectWithState) {
            with(subject) {
                binding.subjectName.text = name
                binding.subjectStatus.visibility = View.VISIBLE
                binding.subjectStatus.isEnabled = active

                bindAvatar(binding.subjectIcon, avatarType, customAvatarUrl)

                binding.edit.setOnClickListener { onEdit(subject) }
                binding.delete.setOnClickListener { onDelete(subject) }
                binding.root.setOnClickListener { onSelectMonitor(subject) }
            }
        }
    }

    /**
     * When headers is set, only the avatar_custom drawable is shown. Otherwise the coroutine waits
     * for SubjectAuth and hands it with the URL to loadImage.
     */
    private fun loadCustomAvatar(view: ImageView, url: String) {
        launch {
            if (headers != null) {
                view.loadResource(R.drawable.avatar_custom, R.drawable.avatar_custom)
            } else {
                val authentication: SubjectAuth = api.execute()
                view.loadImage(
                    url, R.drawable.avatar_custom,
                    CachePolicy.ENABLED,
                    true,
                    authentication
                )
            }
        }
    }

    private fun bindAvatar(view: AppCompatImageView, type: AvatarType, url: String?) {
        // A customizable type without a URL falls back to the theme-attribute drawable like any
        // other type.
        if (type == AvatarType.CUSTOMIZABLE && url != null) {
            Timber.d("Custom avatar url: $url")
            loadCustomAvatar(view, url)
        } else {
            // The type's attribute is resolved against the context theme, and the same id is
            // passed as both arguments of loadResource.
            val resId = context.resolveAttributeResourceId(type.getAvatarAttr())
            view.loadResource(resId, resId)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val binding = ItemSubjectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    init {
        // No stable ids are used; DIFF_UTIL decides row identity on list updates.
        setHasStableIds(false)
    }

    /**
     * Resolved lazily on first use, which is the first custom avatar load.
     */
    private val api: FetchSubjectAuthUseCase by inject()
}
