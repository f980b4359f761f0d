package cz.talsator.monitoring.ui.main

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import app.device.repository.DeviceRepository
import app.monitoring.servers.ServerRepository
import app.usecase.GetAppStateUseCase
import app.usecase.RegisterUserUseCase
import backend.BackendStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.ui.monitoring.value
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * A new user signed up on this device, as Splash and the register screen leave the app (no child yet);
 * [joinDevice] adds another phone to the account's group through the backend, as that phone's app would.
 */
class NewAccount(private val backend: BackendStandIn) {
    val email = "${UUID.randomUUID()}@example.com"
    val groupId: String
    val deviceId: String

    init {
        RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        val ids = runBlocking {
            koin.get<GetAppStateUseCase>().execute()
            koin.get<RegisterUserUseCase>().execute(RegisterUserUseCase.Input(email, "password1", false)).value()
            koin.get<GetAppStateUseCase>().execute()
            koin.get<UserRepository>().getGroupId().value() to koin.get<DeviceRepository>().getDeviceId().value()
        }
        groupId = ids.first
        deviceId = ids.second
    }

    /** Registers a phone named [name] and logs it in to this account, which puts it in the group; its id. */
    fun joinDevice(name: String): String {
        val id = post("v1/devices", """{"name":"$name","deviceType":"PHONE"}""")["uuid"].asString
        post("v1/users/login", """{"username":"$email","password":"password1","deviceUUID":"$id"}""")
        return id
    }

    fun serversSettings() = runBlocking { GlobalContext.get().get<ServerRepository>().getServersSettings().value() }

    private fun post(path: String, body: String): JsonObject {
        val http = URL(backend.baseUrl + path).openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/json")
        http.outputStream.use { it.write(body.toByteArray()) }
        return http.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }
}

/** Idles the main looper until [condition] holds (at most ~10 s). */
fun waitFor(condition: () -> Boolean) {
    for (round in 1..200) {
        // The main clock moves on with real time, so the app's delays on the main thread run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("condition not met")
}

/** A user's tap: the app drops taps within 1 s of the clock's start or of the last one, so the clock moves on first. */
fun tap(view: View) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The rows a list shows, laid out on a phone-sized screen. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return (0 until childCount).map { getChildAt(it) }
}
