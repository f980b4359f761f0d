/*
 * Runs a scripted support chat in a RecyclerView from one growing list of chat items, which starts
 * with an intro message list and one button per issue type. Tapping an issue button appends the
 * user's choice, the scripted replies for that issue, an optional group button for
 * FACEBOOK_COMMUNITY and a yes/no confirmation, then redraws the whole list. Answering the
 * confirmation logs an analytics event, stores the answer and icon on that item, and appends a
 * short prompt plus a fresh set of issue buttons, so the exchange can repeat. View types are plain
 * integers that getItemViewType and onCreateViewHolder must keep in step.
 */
package cz.talsator.monitoring.ui.settings.chatbot

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.analytics.AnalyticsTracker
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.setDrawables
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import viewbinding.ChatbotFacebookButtonBinding
import viewbinding.ChatbotIssueButtonBinding
import viewbinding.ChatbotMessageBinding
import viewbinding.ChatbotMessageConfirmationBinding
import viewbinding.ChatbotMessageListBinding
import viewbinding.ItemUserMessageBinding
import cz.talsator.monitoring.extensions.startActivityIfResolvable

class ChatbotAdapter(private val context: Context) : RecyclerView.Adapter<ViewHolder>(),
    KoinComponent {
    /**
     * Koin resolves the tracker lazily through KoinComponent, so it is looked up on the first
     * logEvent call rather than at construction.
     */
    private val analytics: AnalyticsTracker by inject()

    sealed class ChatbotItem {
        data class ChatbotMessageList(val messagesRes: List<Int>) : ChatbotItem()
        data class UserMessage(val textRes: Int, val iconRes: Int) : ChatbotItem()
        data class IssueButton(val chatbotIssuesType: ChatbotIssuesType) : ChatbotItem()
        // confirmed and iconRes are mutable so an answer outlives recycling: bindConfirmation
        // reads them back to hide the buttons and redraw the result icon, and iconRes stays 0
        // until an answer is given.
        data class ChatbotConfirmation(var confirmed: Boolean, var iconRes: Int = 0) : ChatbotItem()
        object FacebookButton : ChatbotItem()
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * Every position reads from this list, and the click listeners only append to it, so it never
     * shrinks while the adapter lives.
     */
    private val items = mutableListOf<ChatbotItem>()

    init {
        items.add(ChatbotItem.ChatbotMessageList(ChatbotMessages.INTRO.messagesRes))
        populateIssueButtons()
        notifyDataSetChanged()
    }

    /**
     * Appends one IssueButton per ChatbotIssuesType value in declaration order; it runs at start
     * and after every confirmation answer, and older buttons stay in the list and remain
     * clickable.
     */
    private fun populateIssueButtons() {
        ChatbotIssuesType.values().forEach {
            items.add(ChatbotItem.IssueButton(it))
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // These numbers must match the branches of onCreateViewHolder; for example an IssueButton
        // item yields 2, which creates an IssueButtonViewHolder.
        return when (items[position]) {
            is ChatbotItem.ChatbotMessageList -> 0
            is ChatbotItem.UserMessage -> 1
            is ChatbotItem.IssueButton -> 2
            is ChatbotItem.ChatbotConfirmation -> 3
            is ChatbotItem.FacebookButton -> 4
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The holder class comes from the view type of the same position, so each cast holds only
        // while the two integer mappings agree.
        when (holder) {
            is MessageListViewHolder -> holder.bindMessageList(item as ChatbotItem.ChatbotMessageList)
            is UserMessageViewHolder -> holder.bindUserMessage(item as ChatbotItem.UserMessage)
            is IssueButtonViewHolder -> holder.bindIssueButton(item as ChatbotItem.IssueButton)
            is ConfirmationViewHolder -> {
                Timber.d("position: $position")
                holder.bindConfirmation(item as ChatbotItem.ChatbotConfirmation)
            }
            is FacebookButtonViewHolder -> holder.bindFacebookButton()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            // Passing false for attachToRoot lets RecyclerView attach the row itself while the
            // parent still supplies layout params.
            0 -> MessageListViewHolder(ChatbotMessageListBinding.inflate(inflater,parent,false))
            1 -> UserMessageViewHolder(ItemUserMessageBinding.inflate(inflater,parent,false))
            2 -> IssueButtonViewHolder(ChatbotIssueButtonBinding.inflate(inflater,parent,false))
            3 -> ConfirmationViewHolder(ChatbotMessageConfirmationBinding.inflate(inflater,parent,false))
            4 -> FacebookButtonViewHolder(ChatbotFacebookButtonBinding.inflate(inflater,parent,false))
            else -> throw Exception("Unsupported type of item.")
        }
    }

    inner class MessageListViewHolder(private val binding: ChatbotMessageListBinding) : ViewHolder(binding.root) {
        fun bindMessageList(messageList: ChatbotItem.ChatbotMessageList) {
            // A recycled holder may still contain the bubbles of an earlier list, so they are
            // cleared before new ones are added.
            binding.messagesLayout.removeAllViews()
            messageList.messagesRes.forEach { message ->
                val messageBinding = ChatbotMessageBinding.inflate(inflater)
                messageBinding.messageContent.text = context.getString(message)
                binding.messagesLayout.addView(messageBinding.root)
            }
        }
    }

    inner class UserMessageViewHolder(private val binding: ItemUserMessageBinding) : ViewHolder(binding.root) {
        fun bindUserMessage(userMessage: ChatbotItem.UserMessage) {
            binding.messageContent.text = context.getString(userMessage.textRes)
            binding.iconIssue.setImageResource(userMessage.iconRes)
        }
    }

    inner class IssueButtonViewHolder(private val binding: ChatbotIssueButtonBinding) : ViewHolder(binding.root) {
        fun bindIssueButton(issueButton: ChatbotItem.IssueButton) {
            val type = issueButton.chatbotIssuesType
            binding.issueButton.text = binding.issueButton.context.getString(type.textRes)
            // Each tap appends a new block at the end, even for an issue tapped before; with the
            // intro and N buttons shown, one tap adds 3 items, or 4 for FACEBOOK_COMMUNITY.
            binding.issueButton.setOnClickListener {
                val userIssueItem = ChatbotItem.UserMessage(type.textRes, type.iconRes)
                items.add(userIssueItem)
                items.add(ChatbotItem.ChatbotMessageList(type.messagesRes))
                if(issueButton.chatbotIssuesType == ChatbotIssuesType.FACEBOOK_COMMUNITY){
                    items.add(ChatbotItem.FacebookButton)
                }
                // Starts unconfirmed so the yes/no buttons are shown when this row binds.
                items.add(ChatbotItem.ChatbotConfirmation(false))
                notifyDataSetChanged()
            }
        }
    }

    inner class ConfirmationViewHolder(private val binding: ChatbotMessageConfirmationBinding) : ViewHolder(binding.root) {
        fun bindConfirmation(chatbotConfirmation: ChatbotItem.ChatbotConfirmation) {

            binding.messageContent.text = context.getString(R.string.chatbot_confirmation)
            // Visibility is set on every bind from the stored flag because the holder may have
            // shown another confirmation before.
            binding.buttonsGroup.visibility = if(!chatbotConfirmation.confirmed) View.VISIBLE else View.GONE
            binding.messageContent.setDrawables(start = chatbotConfirmation.iconRes)

            // Either answer restarts the conversation with the issue buttons
            val onConfirmation: () -> Unit = {
                items.add(ChatbotItem.ChatbotMessageList(listOf(R.string.chatbot_intro_3)))
                populateIssueButtons()
                binding.buttonsGroup.visibility = View.GONE
                chatbotConfirmation.confirmed = true
                notifyDataSetChanged()
            }

            binding.yesButton.setOnClickListener {
                onConfirmation()
                // The icon is set on the view now and also stored in the item below, so later
                // binds draw the same icon.
                binding.messageContent.setDrawables(start = R.drawable.ic_chatbot_positive)
                analytics.logEvent("feedback_message_help_yes")
                chatbotConfirmation.iconRes = R.drawable.ic_chatbot_positive
            }
            binding.noButton.setOnClickListener {
                onConfirmation()
                binding.messageContent.setDrawables(start = R.drawable.ic_chatbot_negative)
                chatbotConfirmation.iconRes = R.drawable.ic_chatbot_negative
                analytics.logEvent("feedback_message_help_no")
            }
        }
    }

    inner class FacebookButtonViewHolder(private val binding: ChatbotFacebookButtonBinding): ViewHolder(binding.root){
        fun bindFacebookButton(){
            binding.joinGroupButton.setOnClickListener {
                // Builds a view intent for the address held in the facebook_site string resource
                // and hands it to startActivityIfResolvable.
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.facebook_site))
                )
                context.startActivityIfResolvable(intent)
            }
        }
    }
}
