/*
 * Checks the Account section of settings against a backend that the tests seed and also call
 * directly. The account helper seeds credentials, runs the launch, logs in through LoginUseCase
 * and opens the settings activity on ACCOUNT. Each test then acts as the user, or as another
 * device of the same account, and waits with await until the views or the AccountVM follow.
 * Requests are compared with sentSince from the size of backend.received taken just before the
 * action, so only that action's requests count. Logging out and deleting both end in awaitSplash:
 * the splash started and this activity finishing.
 */
package cz.talsator.monitoring.ui.settings.fragments

import android.widget.TextView
import app.usecase.LoginUseCase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.models.SubscriptionPeriod
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.helpers.TimeHelper
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.call
import cz.talsator.monitoring.ui.access.AccountVM
import cz.talsator.monitoring.ui.access.StandIn
import cz.talsator.monitoring.ui.access.StandIn.await
import cz.talsator.monitoring.ui.access.StandIn.sentSince
import cz.talsator.monitoring.ui.access.StandIn.tap
import cz.talsator.monitoring.ui.dialog
import cz.talsator.monitoring.ui.dialogs.DeleteAccountDialog
import cz.talsator.monitoring.ui.dialogs.DeleteAccountVerifyDialog
import cz.talsator.monitoring.ui.dialogs.LogoutDialog
import cz.talsator.monitoring.ui.press
import cz.talsator.monitoring.ui.settings.AppSettingsActivity
import cz.talsator.monitoring.ui.splash
import cz.talsator.monitoring.ui.splash.SplashActivity
import cz.talsator.monitoring.ui.start
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings → Account: account status, log out and delete account, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest : BackendJob() {
    /**
     * A getter, so each read goes to the Koin context running at that moment.
     */
    private val koin get() = GlobalContext.get()

    /** Settings → Account, opened by [email]'s account on a started app. */
    private fun account(email: String): AppSettingsActivity {
        StandIn.seed(email, "password1")
        runBlocking {
            RuntimeEnvironment.getApplication()
            // The launch sets up the app's storage before the login writes to it, and the login
            // must succeed or the test stops here.
            splash()
            assertTrue(koin.get<LoginUseCase>().execute(LoginUseCase.Input(email, "password1")) is Success)
        }
        val app = RuntimeEnvironment.getApplication()
        return start(AppSettingsActivity::class.java, AppSettingsActivity.createArguments(AppSettingsActivity.SettingsType.ACCOUNT))
    }

    private fun AppSettingsActivity.awaitSplash() = await {
        // Both must hold: the splash was started and this screen is closing, so one without the
        // other keeps waiting.
        shadowOf(this).peekNextStartedActivity()?.component?.className == SplashActivity::class.java.name && isFinishing
    }

    @Test
    fun accountStatus() {
        val activity = account("status@example.com")
        fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()
        // The expected status is the trial title and TimeHelper's rendering of 1_800_000, joined
        // by a space.
        val trial = activity.getString(R.string.active_trial_title) + " " + TimeHelper.formatTime(1_800_000)
        val vm = activity.getViewModel<AccountVM>()
        await { text(R.id.status_message) == trial && text(R.id.user_email_input) == "status@example.com" }
        await { vm.bannerState.value == AccountVM.AccountBannerState.UpgradeToPremium }

        // The year plan bought on another device of the account.
        val other = StandIn.fromOtherDevice("v1/users/login", "status@example.com", "password1")
        val token = other["token"].asJsonObject["accessToken"].asString
        val bought = JsonObject().apply { addProperty("purchaseToken", """{"productId":"premium_yearly"}""") }
        call("POST", "v1/users/purchase", bought.toString(), token)
        // The purchase happened outside the app, so the banner is reloaded by hand to pick it up.
        vm.loadAccountBanner()
        await { text(R.id.status_message) == activity.getString(R.string.premium_licence) }
        await { (vm.bannerState.value as? AccountVM.AccountBannerState.SubscriptionPremium)?.period == SubscriptionPeriod.YEAR }

        // The account deleted from another device: "user not found" has its own state.
        call("DELETE", "v1/users/user", token = token)
        // Passing true asks for a fresh fetch; the deleted account must map to NotFound.
        vm.fetchUserAccountState(true)
        await { vm.userAccountState.value == UserAccountState.NotFound }
    }

    @Test
    fun logOut(): Unit = runBlocking {
        val activity = account("logout@example.com")
        val storage = koin.get<DeviceStorage>()
        // The device id and group are read now because logging out empties them, as the checks
        // below show.
        val device = storage.getDeviceId()
        val group = (koin.get<UserRepository>().getGroupId() as Success).value
        assertTrue(group in FirebaseMessaging.getInstance().topics)
        // Only requests after this count.
        val from = backend.received.size
        shadowOf(activity).clickMenuItem(R.id.log_out)
        dialog<LogoutDialog>(activity).press()
        activity.awaitSplash()
        // Exactly one request, the device's removal from its group; the trailing space is part of
        // the recorded entry, so the match is exact.
        assertEquals(listOf("DELETE v1/devices/$device/$group "), sentSince(from))
        // Logging out clears both Koin properties, empties storage and drops the group's messaging
        // topic.
        assertNull(koin.getProperty<String>("x-device-uuid"))
        assertNull(koin.getProperty<String>("x-user-uuid"))
        assertEquals("", storage.getDeviceId())
        assertEquals("", storage.getUser())
        assertFalse(group in FirebaseMessaging.getInstance().topics)
    }

    @Test
    fun deleteAccount(): Unit = runBlocking {
        val activity = account("delete@example.com")
        val device = koin.get<DeviceStorage>().getDeviceId()
        val from = backend.received.size
        activity.tap(R.id.delete_account)
        dialog<DeleteAccountDialog>(activity).press()
        val verify = dialog<DeleteAccountVerifyDialog>(activity)
        // It asks the sum that its buttons ("4" deletes, "3", "6") answer.
        assertTrue(verify.requireDialog().findViewById<TextView>(R.id.message)!!.text.contains("2 + 2"))
        verify.press()
        activity.awaitSplash()
        val sent = sentSince(from)
        // The account's removal is sent first and the device's removal last.
        assertEquals("DELETE v1/users/user ", sent.first())
        assertTrue(sent.last().startsWith("DELETE v1/devices/$device/"))
        assertEquals("", koin.get<DeviceStorage>().getUser())
    }

    @Test
    fun aRefusedDeleteKeepsTheAccount(): Unit = runBlocking {
        val activity = account("refused@example.com")
        val storage = koin.get<DeviceStorage>()
        // The app's session has ended on the server (its refresh token was used), so the delete is refused.
        call("POST", "v1/refresh_token", """{"refreshToken":"${storage.getRefreshToken()}"}""")
        activity.tap(R.id.delete_account)
        dialog<DeleteAccountDialog>(activity).press()
        dialog<DeleteAccountVerifyDialog>(activity).press()
        // A refused delete shows the general error, and the screen and the stored user both stay.
        await { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_general_shared) }
        assertFalse(activity.isFinishing)
        assertTrue(storage.hasUser())
    }
}
