package app.billing

/**
 * Our products. id is the product id that the other platforms (iOS, web, PayPal) use, as remote
 * config's foreign purchases list it; sku is the Google Play product id, as remote config's
 * subscriptions and inapps list it.
 */
enum class LocalSku(val id: String, val sku: String) {
    /**
     * A new product needs both ids: the cross-platform id and the Play product id.
     */
    WEEKLY("weekly", "premium_weekly"),
    MONTHLY("monthly", "premium_monthly"),
    YEARLY("yearly", "premium_yearly"),
    LIFETIME("lifetime", "premium_lifetime"),
}
