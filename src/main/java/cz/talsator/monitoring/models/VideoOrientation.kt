package cz.talsator.monitoring.models

enum class VideoOrientation {
    PORTRAIT,
    LANDSCAPE,
    UNKNOWN;


    companion object {
        /**
         * @param rotationDegree rotation in degrees.
         *
         * Returns [LANDSCAPE] for 0 and 180, otherwise [PORTRAIT].
         */
        fun fromRotationDegree(rotationDegree: Int) =
            when (rotationDegree) {
                0, 180 -> LANDSCAPE
                else -> PORTRAIT
            }
    }
}
