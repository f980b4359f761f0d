/*
 * Pairs a name string with a value string.
 */
package cz.talsator.monitoring.network.models

data class SubjectAuth(val name: String, val value: String)
