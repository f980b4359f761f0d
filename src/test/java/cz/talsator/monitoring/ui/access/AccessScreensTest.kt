/*
 * Exercises the access screens against the test backend: AccessActivity in login and register
 * modes, and PasswordActivity in reset and change modes. Each test checks toasts, dialogs, the
 * next activity started, and the requests the backend received. Every test first runs started(),
 * so the device is registered and the messenger connected. StandIn's helpers seed accounts, type
 * into fields, tap, answer the Google prompt and list requests. Requests are scoped by taking
 * backend.received.size before an action and reading sentSince(from) after it, so only that
 * action's requests are checked.
 */
package cz.talsator.monitoring.ui.access

import android.content.Intent
import app.usecase.LoginUseCase
import com.google.android.gms.auth.api.identity.Identity
import cz.talsator.annie3.R
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.access.StandIn.answerGooglePrompt
import cz.talsator.monitoring.ui.access.StandIn.await
import cz.talsator.monitoring.ui.access.StandIn.seed
import cz.talsator.monitoring.ui.access.StandIn.sentSince
import cz.talsator.monitoring.ui.access.StandIn.tap
import cz.talsator.monitoring.ui.access.StandIn.type
import cz.talsator.monitoring.ui.dialog
import cz.talsator.monitoring.ui.dialogs.LoginSuccessDialog
import cz.talsator.monitoring.ui.dialogs.RegisterSuccessDialog
import cz.talsator.monitoring.ui.main.MainActivity
import cz.talsator.monitoring.ui.pairing.PairingActivity
import cz.talsator.monitoring.ui.pairing.fragments.start.PairingFragment
import cz.talsator.monitoring.ui.press
import cz.talsator.monitoring.ui.splash
import cz.talsator.monitoring.ui.start
import cz.talsator.monitoring.ui.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Log in, register, reset and change password, each from its screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccessScreensTest : BackendJob() {
    /** The app as Splash leaves it: device registered, messenger connected. */
    private fun started() = runBlocking {
        // Creates the Application before Splash's start reads Koin.
        RuntimeEnvironment.getApplication()
        splash()
    }

    private fun logIn(email: String, password: String) = runBlocking {
        // Logs in through LoginUseCase directly, without any screen, and returns its result.
        GlobalContext.get().get<LoginUseCase>().execute(LoginUseCase.Input(email, password))
    }

    /**
     * Opens AccessActivity with the arguments createArguments builds for the mode.
     */
    private fun access(mode: AccountVM.AuthMode) = start(AccessActivity::class.java, AccessActivity.createArguments(mode))

    private fun password(mode: PasswordActivity.PasswordMode) = start(PasswordActivity::class.java, PasswordActivity.createArguments(mode))

    @Test
    fun logIn() {
        // The account is seeded on the backend before the app starts.
        seed("login@example.com", "password1")
        started()
        val activity = access(AccountVM.AuthMode.LOGIN)
        activity.type(R.id.input_email, "login@example.com")
        activity.type(R.id.input_password, "wrong-password")
        activity.tap(R.id.login)
        // A wrong password must end in the shared login error toast.
        await { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_login_shared) }

        // Requests from here on belong to the successful login.
        val from = backend.received.size
        activity.type(R.id.input_password, "password1")
        activity.tap(R.id.login)
        activity.answerGooglePrompt()
        dialog<LoginSuccessDialog>(activity).press()
        // The first request after the login tap must be the email login.
        assertTrue(sentSince(from).first().startsWith("POST v1/users/login "))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun logInWithGoogle() {
        started()
        val activity = access(AccountVM.AuthMode.LOGIN)
        val from = backend.received.size
        activity.tap(R.id.sign_in_google)
        // The prompt is answered with Identity.account under EXTRA_EMAIL. The first request must
        // then be the Google login.
        activity.answerGooglePrompt(Intent().putExtra(Identity.EXTRA_EMAIL, Identity.account))
        dialog<LoginSuccessDialog>(activity).press()
        assertTrue(sentSince(from).first().startsWith("POST v1/users/login/google "))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** [email] registered on [activity]'s form, on to Main; the requests it sent. */
    private fun register(activity: AccessActivity, email: String): List<String> {
        // The form sends its registration, then the success dialog is confirmed, before the
        // requests are read.
        val from = backend.received.size
        activity.type(R.id.input_email, email)
        activity.type(R.id.input_password, "password1")
        activity.type(R.id.input_confirm_password, "password1")
        activity.tap(R.id.register)
        activity.answerGooglePrompt()
        dialog<RegisterSuccessDialog>(activity).press()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        return sentSince(from)
    }

    @Test
    fun register() {
        started()
        // Registration from the plain register mode sends exactly one request, the free
        // registration.
        assertTrue(register(access(AccountVM.AuthMode.REGISTER), "register@example.com").single().startsWith("POST v1/users/register/free "))
    }

    @Test
    fun registerFromPairingTakesTheTrialRoute() {
        started()
        val pairing = start(PairingActivity::class.java)
        waitFor("pairing's start") { pairing.supportFragmentManager.findFragmentById(R.id.container) is PairingFragment }
        pairing.tap(R.id.register)
        // AccessActivity is built from the intent that pairing's register button started, with its
        // extras. From there, registration takes the trial route.
        val activity = Robolectric.buildActivity(AccessActivity::class.java, shadowOf(pairing).nextStartedActivity).setup().get()
        // Exactly one request, a PUT to the trial registration.
        assertTrue(register(activity, "trial@example.com").single().startsWith("PUT v1/users/register_trial/free "))
        // The new account must then be the logged-in email.
        assertEquals("trial@example.com", GlobalContext.get().get<UserRepository>().getLoggedEmail())
    }

    @Test
    fun resetPassword() {
        started()
        val activity = password(PasswordActivity.PasswordMode.RESET)
        val from = backend.received.size
        "reset@example.com".forEachIndexed { i, _ -> activity.type(R.id.input_email, "reset@example.com".take(i + 1)) }
        activity.tap(R.id.reset_password)
        await { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.success_reset_password_shared) }
        val sent = sentSince(from)
        assertEquals(1, sent.size)
        assertTrue(sent.single().startsWith("POST v1/users/reset_password ") && "reset@example.com" in sent.single())
    }

    @Test
    fun changePasswordThenLogInWithTheNewOne() {
        seed("change@example.com", "password1")
        started()
        // Logs in with the old password first, so the change is made for a logged-in user.
        assertTrue(logIn("change@example.com", "password1") is Success)
        val activity = password(PasswordActivity.PasswordMode.CHANGE)
        val from = backend.received.size
        activity.type(R.id.input_old_password, "password1")
        activity.type(R.id.input_password, "password2")
        "password2".forEachIndexed { i, _ -> activity.type(R.id.input_confirm_new_password, "password2".take(i + 1)) }
        activity.tap(R.id.change_password)
        await { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.success_change_password_shared) }
        // Exactly one change_password request, despite the per-character edits.
        assertEquals(1, sentSince(from).count { it.startsWith("PUT v1/users/change_password ") })
        // The new password must now log in.
        assertTrue(logIn("change@example.com", "password2") is Success)
    }
}
