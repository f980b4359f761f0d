/*
 * Body carrying apiKey and purchaseToken, where verifySync stays true unless a caller passes
 * false.
 */
package cz.talsator.monitoring.network.models

data class PurchaseBody(val apiKey : String, val purchaseToken : String, val verifySync : Boolean = true)
