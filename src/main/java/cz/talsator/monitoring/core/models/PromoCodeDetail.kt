package cz.talsator.monitoring.core.models

/**
 * Premium granted by a promo code, shown by the code.
 */
data class PromoCodeDetail(val code: String)
