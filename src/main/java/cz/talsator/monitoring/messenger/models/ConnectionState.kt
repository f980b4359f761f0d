/*
 * Three connection phases; the enum declares no transitions between them.
 */
package cz.talsator.monitoring.messenger.models

enum class ConnectionState {CONNECTING, CONNECTED, DISCONNECTED}
