package cz.talsator.monitoring.messenger.models

import j3.c_2

enum class AppState {
    /**
     * Annotation gives the lowercase name used for this value.
     */
    @c_2("foreground")
    FOREGROUND,

    @c_2("background")
    BACKGROUND
}
