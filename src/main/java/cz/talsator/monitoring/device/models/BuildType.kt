/*
 * Reduces the debug and test flags to one exclusive build type and exposes boolean views of it.
 */
package cz.talsator.monitoring.device.models

class BuildType(isDebug: Boolean, isTest: Boolean) {
    private enum class Type {
        DEBUG,
        TEST,
        RELEASE,
    }

    /**
     * Debug wins when both flags are true, so exactly one type is chosen.
     */
    private val type = when {
        isDebug -> Type.DEBUG
        isTest -> Type.TEST
        else -> Type.RELEASE
    }

    val isDebug = type == Type.DEBUG
    val isTest = type == Type.TEST
    val isRelease = type == Type.RELEASE

    val isDebugOrTest = isDebug || isTest
    /**
     * Types are exclusive, so this always equals isDebug.
     */
    val isDebugNotTest = isDebug && !isTest
    val isTestOrRelease = isTest || isRelease
}
