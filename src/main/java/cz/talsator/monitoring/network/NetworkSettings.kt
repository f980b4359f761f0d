package cz.talsator.monitoring.network

/**
 * Where the app's network calls go, as a run sets it through Java system properties. Unset, each
 * caller keeps its own default: the build type's backend and the public DNS probe.
 */
object NetworkSettings {
    /** `backend.url`: the REST base URL, ending with '/', e.g. http://127.0.0.1:8080/controller/. */
    val baseUrl: String? get() = System.getProperty("backend.url")

    /** `connectivity.probe`: the host:port that the connectivity check connects to before each request. */
    val connectivityProbe: String? get() = System.getProperty("connectivity.probe")
}
