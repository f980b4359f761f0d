package cz.talsator.monitoring.ui.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import app.device.repository.DeviceRepository
import app.monitoring.servers.ServerRepository
import cz.talsator.monitoring.core.repositories.user.UserRepository
import cz.talsator.monitoring.ui.newUser
import cz.talsator.monitoring.ui.post
import cz.talsator.monitoring.ui.monitoring.value
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import java.util.UUID

/**
 * A new user signed up on this device, as Splash and the register screen leave the app (no child yet);
 * [joinDevice] adds another phone to the account's group through the backend, as that phone's app would.
 */
class NewAccount {
    /**
     * A random email per account, so accounts never clash on the same backend.
     */
    val email = "${UUID.randomUUID()}@example.com"
    val groupId: String
    val deviceId: String

    init {
        newUser(registered = true, email)
        val koin = GlobalContext.get()
        // The ids are read from the app's own repositories, so they are the ones the app sends to
        // the backend.
        val ids = runBlocking {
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

    /**
     * The server settings as the app stored them, for building a played phone.
     */
    fun serversSettings() = runBlocking { GlobalContext.get().get<ServerRepository>().getServersSettings().value() }
}

/** Idles the main looper until [condition] holds (at most ~10 s); the main clock moves on with real time, so the app's delays on the main thread run out. */
fun waitFor(condition: () -> Boolean) = cz.talsator.monitoring.ui.waitFor(step = Duration.ofMillis(50), done = condition)

/** The rows a list shows, laid out on a phone-sized screen. */
fun RecyclerView.rows(): List<View> {
    // An exact 1080×1920 layout makes the list lay out rows without a window; only rows that fit
    // that height are returned.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return (0 until childCount).map { getChildAt(it) }
}
