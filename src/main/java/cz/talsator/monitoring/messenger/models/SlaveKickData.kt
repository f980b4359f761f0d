/*
 * Carries a single flag indicating whether to kick the slave.
 */
package cz.talsator.monitoring.messenger.models

data class SlaveKickData(val kick: Boolean)
