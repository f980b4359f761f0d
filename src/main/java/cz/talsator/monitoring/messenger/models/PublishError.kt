/*
 * Names three publish error categories: disconnected, persistence and unknown.
 */
package cz.talsator.monitoring.messenger.models

enum class PublishError {
  DISCONNECTED,
  PERSISTENCE,
  UNKNOWN
}
