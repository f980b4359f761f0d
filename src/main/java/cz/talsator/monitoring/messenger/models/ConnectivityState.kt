package cz.talsator.monitoring.messenger.models

import com.google.gson.annotations.SerializedName

/**
 * Network type with its lowercase SerializedName string; STATE_UNKNOWN covers any type not listed.
 */
enum class ConnectivityState {
  @SerializedName("edge") STATE_EDGE,
  @SerializedName("3g") STATE_3G,
  @SerializedName("lte") STATE_LTE,
  @SerializedName("5g") STATE_5G,
  @SerializedName("wifi") STATE_WIFI,
  @SerializedName("ethernet") STATE_ETHERNET,
  @SerializedName("vpn") STATE_VPN,
  @SerializedName("p2p") STATE_P2P,
  @SerializedName("unknown") STATE_UNKNOWN
}
