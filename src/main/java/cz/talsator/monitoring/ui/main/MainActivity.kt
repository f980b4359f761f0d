/*
 * Hosts three tab fragments in one container, adding them once and later only hiding or showing
 * them, found by their tab title used as fragment tag. currentTab is the single record of the
 * visible tab: it is restored from saved state under "tab", and an intent extra with the same key
 * can override it. FCM messages from a shared flow are collected in a coroutine started in
 * onCreate. Account expiry from the view model toggles a badge on the subscription item.
 */
package cz.talsator.monitoring.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import cz.talsator.annie3.R
import cz.talsator.monitoring.extensions.lockOrientationOnPhone
import cz.talsator.monitoring.extensions.setBadgeVisible
import cz.talsator.monitoring.extensions.observeNonNull
import cz.talsator.monitoring.firebaseMessaging.UserFirebaseMessagingService
import cz.talsator.monitoring.ui.BaseActivity
import cz.talsator.monitoring.ui.main.fragments.home.HomeMainFragment
import cz.talsator.monitoring.ui.main.fragments.settings.SettingsOptionsMainFragment
import cz.talsator.monitoring.ui.main.fragments.subscription.SubscriptionMainFragment
import app.model.MessageType2
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import viewbinding.MainActivityBinding

class MainActivity : BaseActivity<MainActivityBinding>() {

    /**
     * menuId ties a tab to its bottom navigation item, and title doubles as the fragment tag, so
     * titles must stay distinct.
     */
    enum class MainTabs(val menuId: Int, val title: String) {
        HOME(R.id.page_home, "Home"),
        SUBSCRIPTION(R.id.page_subscriptions, "Subscription"),
        SETTINGS(R.id.page_settings, "Settings"),
    }

    private val viewModel by viewModel<MainActivityVM>()
    /**
     * Overwritten from saved state in onCreate before setupNavigation reads it.
     */
    private var currentTab: MainTabs = MainTabs.HOME

    /**
     * Will switch tab and provide argument bundle to the new tab.
     */
    private fun switchTab(tab: MainTabs, arguments: Bundle? = null) {
        val fragmentManager = supportFragmentManager

        val currentFragment = fragmentManager.findFragmentByTag(currentTab.title)
        val newFragment = fragmentManager.findFragmentByTag(tab.title)

        // If either fragment is not in the manager yet, nothing changes and currentTab keeps its
        // old value.
        if (currentFragment == null || newFragment == null) {
            return
        }

        // Swap fragments
        val fragmentTransaction = fragmentManager.beginTransaction()

        // Arguments are replaced even when null, so a switch without a bundle clears earlier
        // arguments.
        newFragment.arguments = arguments

        fragmentTransaction.hide(currentFragment)
        fragmentTransaction.show(newFragment)
        // commit() is asynchronous, so currentTab already names the new tab before the visibility
        // change is applied.
        currentTab = tab

        fragmentTransaction.commit()
    }

    class FcmMessageCollector constructor(private val activity: MainActivity) :
        FlowCollector<RemoteMessage> {
        override suspend fun emit(value: RemoteMessage) {
            handleMessage(value)
        }

        fun handleMessage(message: RemoteMessage) {
            Timber.tag("fcm").d("FCM ${message.data}")

            // Messages without "messageType" are ignored. An unknown type name makes valueOf
            // throw, which runCatching logs, so one bad message does not end the collection.
            message.data["messageType"]?.let { type ->
                runCatching {
                    when (MessageType2.valueOf(type)) {
                        MessageType2.BROADCAST_GROUP_CHANGE -> {
                            activity.viewModel.refreshUserAccountState(true)
                        }
                        else -> {
                            // do nothing
                        }
                    }
                }.onFailure { t -> Timber.e(t) }
            }
        }
    }

    private fun observeFcmMessages() {
        launch {
            UserFirebaseMessagingService.messages.collect(FcmMessageCollector(this@MainActivity))
        }
    }

    private fun updateSubscriptionItem(expired: Boolean) {
        views.bottomNavigation.setBadgeVisible(
            R.id.page_subscriptions,
            expired
        )
    }

    private fun selectTab(tab: MainTabs) {
        // Setting selectedItemId also fires the item-selected listener, which calls switchTab. The
        // direct call below then finds currentTab already equal to tab.
        views.bottomNavigation.selectedItemId = tab.menuId

        //Switch tab
        switchTab(tab)
    }

    private fun setupNavigation() = views {
        val fragmentManager = supportFragmentManager
        Timber.d("Fragment's backstack: ${fragmentManager.fragments}")

        // All tab fragments are added once; afterwards they are only shown or hidden.
        if (fragmentManager.fragments.isEmpty()) {
            Timber.d("Backstack is empty.")
            val tx = fragmentManager.beginTransaction()

            val homeFragment = HomeMainFragment()
            val subscriptionFragment = SubscriptionMainFragment()
            val settingsFragment = SettingsOptionsMainFragment()

            tx.apply {
                add(R.id.fragment_container, homeFragment, MainTabs.HOME.title)
                add(R.id.fragment_container, subscriptionFragment, MainTabs.SUBSCRIPTION.title)
                    .hide(subscriptionFragment)
                add(R.id.fragment_container, settingsFragment, MainTabs.SETTINGS.title).hide(
                    settingsFragment
                )
            }

            // commitNow makes the fragments findable by tag before selectTab runs at the end of
            // this method.
            tx.commitNow()
        } else {
            Timber.d("Backstack not empty. Let's resolve fragment visibility.")

            val txe = fragmentManager.beginTransaction()
            // Reapplies visibility from the restored currentTab, so exactly the current tab's
            // fragment is shown.
            MainTabs.values().forEach { tab ->
                fragmentManager.findFragmentByTag(tab.title)?.let { fragment ->
                    if (currentTab == tab) {
                        txe.show(fragment)
                    } else {
                        txe.hide(fragment)
                    }
                }
            }
            txe.commit()
        }

        with(bottomNavigation) {
            // A null tint list shows the item icons in their own colors.
            itemIconTintList = null
            setOnItemSelectedListener { item ->
                onNavItemSelected(item)
            }
        }

        selectTab(currentTab)
    }

    /**
     * Returning false for any other id rejects the selection.
     */
    private fun onNavItemSelected(item: MenuItem): Boolean {
        //Change fragment to one selected from menu
        when (item.itemId) {
            R.id.page_home -> switchTab(MainTabs.HOME)
            R.id.page_subscriptions -> switchTab(MainTabs.SUBSCRIPTION)
            R.id.page_settings -> switchTab(MainTabs.SETTINGS)
            else -> return false
        }
        return true
    }

    /**
     * Back never finishes the activity here; it always returns to Home and highlights Home in the
     * bottom navigation.
     */
    override fun onBackPressed() {
        switchTab(MainTabs.HOME)
        selectTab(MainTabs.HOME)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockOrientationOnPhone()

        val layout = MainActivityBinding.inflate(layoutInflater)
        setupLoadingView(layout)
        if (savedInstanceState != null) {
            // The cast relies on the value written by onSaveInstanceState.
            currentTab = savedInstanceState.getSerializable("tab") as MainTabs
        }
        // Must run after currentTab is restored, since it shows and selects that tab.
        setupNavigation()

        observeFcmMessages()

        observeNonNull(viewModel.accountExpired) { isExpired ->
            updateSubscriptionItem(isExpired)
        }

        if (intent.hasExtra("tab")) {
            // For example, a bundle from createTabArguments(MainTabs.SETTINGS) carries "tab" set
            // to SETTINGS, and passing it as extras would select Settings here.
            selectTab(intent.getSerializableExtra("tab") as MainTabs)
        }
    }

    /**
     * Home is one task's root, so coming back to it (the end of a session, which stops discovery) brings this
     * instance back: its data and discovery load anew.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent's "tab" extra is not read and setIntent is not called, so the visible tab
        // stays as it was.
        viewModel.loadInitialData()
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Works because enum values are Serializable.
        outState.putSerializable("tab", currentTab)
    }

    companion object {
        /**
         * Uses the same "tab" key that onCreate reads from intent extras.
         */
        fun createTabArguments(newTab: MainTabs): Bundle {
            return bundleOf(pairs = arrayOf("tab" to newTab))
        }
    }
}
