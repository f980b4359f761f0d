package cz.talsator.monitoring.ui.access

import android.os.Looper
import app.usecase.ChangePasswordUseCase
import app.usecase.CompleteSetupUseCase
import app.usecase.DeviceRegistrationUseCase
import app.usecase.GetAppStateUseCase
import app.usecase.LoginUseCase
import app.usecase.RegisterUserUseCase
import app.usecase.VerifyEmailUseCase
import backend.BackendStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.core.repositories.user.models.UserAccountState
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.ui.access.AccountVM.EmailState
import cz.talsator.monitoring.ui.access.AccountVM.PasswordState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The account jobs, each from the use case that the account screens run, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendStandIn().start()
            System.setProperty("backend.url", backend.baseUrl)
            System.setProperty("connectivity.probe", "127.0.0.1:${backend.port}")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
            System.clearProperty("backend.url")
            System.clearProperty("connectivity.probe")
        }

        private fun call(method: String, path: String, body: String? = null, token: String? = null) =
            (URL(backend.baseUrl + path).openConnection() as HttpURLConnection).run {
                requestMethod = method
                token?.let { setRequestProperty("Authorization", "Bearer $it") }
                body?.let {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    outputStream.use { o -> o.write(it.toByteArray()) }
                }
                inputStream.bufferedReader().readText()
            }

        /** [path] posted from another device, with its own device id, as JSON. */
        private fun fromOtherDevice(path: String, email: String, password: String): JsonObject {
            val device = JsonParser.parseString(call("POST", "v1/devices", "{}")).asJsonObject["uuid"].asString
            val body = JsonObject().apply {
                addProperty("deviceUUID", device)
                addProperty("username", email)
                addProperty("password", password)
            }
            return JsonParser.parseString(call("POST", path, body.toString())).asJsonObject
        }

        /** An account that some other device registered. */
        private fun seed(email: String, password: String) {
            fromOtherDevice("v1/users/register/free", email, password)
        }
    }

    @After
    fun tearDown() = stopKoin()

    /** The app as Splash leaves it: device registered, messenger connected. */
    private suspend fun koin(): Koin {
        RuntimeEnvironment.getApplication()
        return GlobalContext.get().also { it.get<GetAppStateUseCase>().execute() }
    }

    /** The requests [block] made, as the stand-in received them. */
    private suspend fun sent(block: suspend () -> Unit): List<String> {
        val before = backend.received.size
        block()
        return backend.received.drop(before)
    }

    private fun accountVM(koin: Koin) = AccountVM(koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), koin.get(),
        koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), koin.get())

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private suspend fun Koin.logIn(email: String, password: String) =
        get<LoginUseCase>().execute(LoginUseCase.Input(email, password))

    @Test
    fun logIn() = runBlocking {
        seed("login@example.com", "password1")
        val koin = koin()
        assertTrue(koin.logIn("login@example.com", "wrong-password") is Failure)
        val requests = sent { assertTrue(koin.logIn("login@example.com", "password1") is Success) }
        assertTrue(requests.first().startsWith("POST v1/users/login "))
        assertEquals("login@example.com", koin.get<UserRepository>().getLoggedEmail())
    }

    @Test
    fun registerTakesTheRouteOfTheCachedUser() = runBlocking {
        val koin = koin()
        val register = koin.get<RegisterUserUseCase>()
        suspend fun route(email: String, trial: Boolean) = sent {
            assertTrue(register.execute(RegisterUserUseCase.Input(email, "password1", trial)) is Success)
        }.single { "v1/users/" in it }.substringBefore(" {")
        assertEquals("POST v1/users/register/free", route("new@example.com", false))
        assertEquals("PUT v1/users/register_trial/free", route("trial@example.com", true))
        koin.get<UserRepository>().createAnonymousUser("Parent")
        assertEquals("PUT v1/users/upgrade_anonymous", route("anonymous@example.com", false))
        assertEquals("anonymous@example.com", koin.get<UserRepository>().getLoggedEmail())
    }

    @Test
    fun resetPassword() = runBlocking {
        val reset = koin().get<VerifyEmailUseCase>()
        val requests = sent { assertTrue(reset.execute("reset@example.com") is Success) }
        assertTrue(requests.single().startsWith("POST v1/users/reset_password ") && "reset@example.com" in requests.single())
    }

    @Test
    fun changePasswordThenLogInWithTheNewOne() = runBlocking {
        seed("change@example.com", "password1")
        val koin = koin()
        assertTrue(koin.logIn("change@example.com", "password1") is Success)
        val change = koin.get<ChangePasswordUseCase>()
        assertTrue(change.execute(ChangePasswordUseCase.Input("password1", "password2")) is Success)
        assertTrue(koin.logIn("change@example.com", "password1") is Failure)
        assertTrue(koin.logIn("change@example.com", "password2") is Success)
    }

    @Test
    fun logOutRemovesTheDeviceAndClearsTheIds() = runBlocking {
        seed("logout@example.com", "password1")
        val koin = koin()
        assertTrue(koin.logIn("logout@example.com", "password1") is Success)
        val storage = koin.get<DeviceStorage>()
        val device = storage.getDeviceId()
        val group = (koin.get<UserRepository>().getGroupId() as Success).value
        val requests = sent { assertTrue(koin.get<DeviceRegistrationUseCase>().execute() is Success) }
        assertEquals("DELETE v1/devices/$device/$group ", requests.single())
        assertNull(koin.getProperty<String>("x-device-uuid"))
        assertNull(koin.getProperty<String>("x-user-uuid"))
        assertEquals("", storage.getDeviceId())
        assertEquals("", storage.getUser())
    }

    @Test
    fun deleteAccount() = runBlocking {
        seed("delete@example.com", "password1")
        val koin = koin()
        assertTrue(koin.logIn("delete@example.com", "password1") is Success)
        val device = koin.get<DeviceStorage>().getDeviceId()
        val requests = sent { assertTrue(koin.get<CompleteSetupUseCase>().execute() is Success) }
        assertEquals("DELETE v1/users/user ", requests.first())
        assertTrue(requests.last().startsWith("DELETE v1/devices/$device/"))
        assertEquals("", koin.get<DeviceStorage>().getUser())
        assertTrue(koin.logIn("delete@example.com", "password1") is Failure)
    }

    @Test
    fun emailAndPasswordRules() {
        RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        val vm = accountVM(koin)
        fun email(e: String) = vm.validateEmail(e).let { vm.emailState.value }
        fun password(p: String, confirm: String? = null) = vm.validatePassword(p, confirm).let { vm.passwordState.value }

        assertEquals(EmailState.EmptyEmail, email("  "))
        assertEquals(EmailState.WrongFormat, email("parent@"))
        assertEquals(EmailState.Valid, email("parent@example.com"))
        assertEquals(PasswordState.TooShort, password("a".repeat(7)))
        assertEquals(PasswordState.Valid, password("a".repeat(8)))
        assertEquals(PasswordState.Valid, password("a".repeat(50), "a".repeat(50)))
        assertEquals(PasswordState.TooLong, password("a".repeat(51)))
        assertEquals(PasswordState.NotMatch, password("password1", "password2"))
        // Length is checked before the match.
        assertEquals(PasswordState.TooShort, password("short", "other"))

        // Refused input sends nothing.
        val requests = backend.received.size
        vm.registerWithEmail("parent@example.com", "password1", "password2", false)
        vm.resetPassword("parent@")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PasswordState.NotMatch, vm.passwordState.value)
        assertEquals(EmailState.WrongFormat, vm.emailState.value)
        assertNull(vm.accessState.value)
        assertEquals(requests, backend.received.size)
    }

    @Test
    fun accountStatus() = runBlocking {
        seed("status@example.com", "password1")
        val koin = koin()
        assertTrue(koin.logIn("status@example.com", "password1") is Success)
        val vm = accountVM(koin)
        vm.loadAccountBanner()
        await { vm.bannerState.value == AccountVM.AccountBannerState.UpgradeToPremium && vm.loginEmail.value != null }
        assertEquals(UserAccountState.Trial(1_800_000), vm.userAccountState.value)
        assertEquals("status@example.com", vm.loginEmail.value)

        // The account deleted from another device: "user not found" has its own state.
        val other = fromOtherDevice("v1/users/login", "status@example.com", "password1")
        call("DELETE", "v1/users/user", token = other["token"].asJsonObject["accessToken"].asString)
        vm.fetchUserAccountState(true)
        await { vm.userAccountState.value == UserAccountState.NotFound }
    }
}
