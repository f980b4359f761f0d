/*
 * Checks that registration picks its backend route from the user already cached on the device, and
 * that AccountVM's email and password checks refuse bad input. The first test counts
 * backend.received before each register call, then reduces the one request to v1/users/ sent since
 * then to its method and path. Creating an anonymous user between calls switches the route to an
 * upgrade. The second test reads the state LiveData after each validator call. It then makes
 * login, register and reset calls with refused input, idling the main looper after each, and
 * expects no request at all.
 */
package cz.talsator.monitoring.ui.access

import android.os.Looper
import app.usecase.RegisterUserUseCase
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.ui.BackendJob
import cz.talsator.monitoring.ui.access.AccountVM.EmailState
import cz.talsator.monitoring.ui.access.AccountVM.PasswordState
import cz.talsator.monitoring.ui.access.StandIn.sentSince
import cz.talsator.monitoring.ui.splash
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rules the account screens rest on: the registration route and the input checks. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : BackendJob() {
    @Test
    fun registerTakesTheRouteOfTheCachedUser() = runBlocking {
        RuntimeEnvironment.getApplication()
        // The Koin instance is fetched before splash() runs through also. The splash result is
        // ignored; the test needs only its effect on the app's state.
        val koin = GlobalContext.get().also { splash() }
        val register = koin.get<RegisterUserUseCase>()
        // Takes the request count first, so only requests from this call are looked at. single
        // fails if zero or several v1/users/ requests were sent. substringBefore(" {") drops the
        // JSON body, so "POST v1/users/register/free {...}" becomes "POST v1/users/register/free".
        suspend fun route(email: String, trial: Boolean): String {
            val from = backend.received.size
            assertTrue(register.execute(RegisterUserUseCase.Input(email, "password1", trial)) is Success)
            return sentSince(from).single { "v1/users/" in it }.substringBefore(" {")
        }
        // The calls run in order: a plain registration, then a trial one, then one after an
        // anonymous user exists. The third call depends on the anonymous user created between
        // them.
        assertEquals("POST v1/users/register/free", route("new@example.com", false))
        assertEquals("PUT v1/users/register_trial/free", route("trial@example.com", true))
        koin.get<UserRepository>().createAnonymousUser("Parent")
        assertEquals("PUT v1/users/upgrade_anonymous", route("anonymous@example.com", false))
        // After the upgrade, the repository reports the address the anonymous user was upgraded
        // to.
        assertEquals("anonymous@example.com", koin.get<UserRepository>().getLoggedEmail())
    }

    @Test
    fun emailAndPasswordRules() {
        RuntimeEnvironment.getApplication()
        val vm = GlobalContext.get().get<AccountVM>()
        // The validator's return value is discarded and emailState is read instead. Each call
        // therefore overwrites the state left by the one before.
        fun email(e: String) = vm.validateEmail(e).let { vm.emailState.value }
        fun password(p: String, confirm: String? = null) = vm.validatePassword(p, confirm).let { vm.passwordState.value }

        assertEquals(EmailState.EmptyEmail, email("  "))
        assertEquals(EmailState.WrongFormat, email("parent@"))
        assertEquals(EmailState.Valid, email("parent@example.com"))
        // Together these four cases bound the accepted length: 7 chars is TooShort, 8 and 50 are
        // Valid, and 51 is TooLong. A null confirmation skips the match check.
        assertEquals(PasswordState.TooShort, password("a".repeat(7)))
        assertEquals(PasswordState.Valid, password("a".repeat(8)))
        assertEquals(PasswordState.Valid, password("a".repeat(50), "a".repeat(50)))
        assertEquals(PasswordState.TooLong, password("a".repeat(51)))
        // Both passwords are 9 characters, inside the length range, so only the mismatch can be
        // reported.
        assertEquals(PasswordState.NotMatch, password("password1", "password2"))
        // Length is checked before the match.
        assertEquals(PasswordState.TooShort, password("short", "other"))

        // Refused input sends nothing: log in (after its pause), register, reset.
        val from = backend.received.size
        // Advances the main looper's clock by 2 s, so any delayed work the view model posts runs
        // before the state is asserted.
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        vm.loginWithEmail("  ", "password1")
        settle()
        assertEquals(EmailState.EmptyEmail, vm.emailState.value)
        vm.loginWithEmail("parent@example.com", "a".repeat(51))
        settle()
        assertEquals(PasswordState.TooLong, vm.passwordState.value)
        vm.registerWithEmail("parent@example.com", "password1", "password2", false)
        settle()
        assertEquals(PasswordState.NotMatch, vm.passwordState.value)
        vm.resetPassword("parent@")
        settle()
        assertEquals(EmailState.WrongFormat, vm.emailState.value)
        // No access result is produced by any of the refused calls.
        assertNull(vm.accessState.value)
        // Compared against a list of strings, so any request sent since from would show up in the
        // failure message.
        assertEquals(emptyList<String>(), sentSince(from))
    }
}
