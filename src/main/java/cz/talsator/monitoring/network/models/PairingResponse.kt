/*
 * Holds a code string and a UserResponse, both declared non-null.
 */
package cz.talsator.monitoring.network.models

data class PairingResponse (val code : String,
                            val user : UserResponse)
