/*
 * Builds an Accept-Language header value from the device's adjusted locale list, in list order,
 * with falling quality factors.
 */
package cz.talsator.monitoring.network.client

import androidx.core.os.LocaleListCompat
import java.math.BigDecimal
import java.util.Locale

object AcceptLanguageHeaderHelper {

    /**
     * The step is exactly 0.1, and BigDecimal keeps q values exact, such as 0.9 or 0.8, without
     * binary rounding noise.
     */
    private val STEP: BigDecimal = BigDecimal.ONE.movePointLeft(1)

    private val deviceLocales: List<Locale>
        get() {
            val localeList: LocaleListCompat = LocaleListCompat.getAdjustedDefault()
            return (0 until localeList.size()).map { localeList[it] }
        }

    val acceptLanguage: String
        get() {
            var qualityFactor = BigDecimal.ONE
            // For locales cs-CZ, en-US and de-DE this yields "cs-CZ,en-US;q=0.9,de-DE;q=0.8", and
            // the first tag carries no q. qualityFactor is a local, so each read starts again from
            // one, and reduce throws on an empty list.
            return deviceLocales
                .map { locale -> locale.toLanguageTag() }
                // Each following locale gets a quality factor lowered by STEP, never below zero.
                .reduce { headerValue, locale ->
                    qualityFactor = qualityFactor.subtract(STEP)

                    if (qualityFactor < BigDecimal.ZERO) {
                        qualityFactor = BigDecimal.ZERO
                    }

                    "$headerValue,$locale;q=$qualityFactor"
                }
        }
}
