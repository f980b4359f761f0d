/*
 * Holds a count beside a nullable list of PurchaseResponse, so callers must handle a null list.
 */
package cz.talsator.monitoring.network.models

data class PurchaseListResponse(val count : Long, val list : List<PurchaseResponse>?)
