package cz.talsator.monitoring.messenger.models

import s3.c_2

/**
 * Network type with its lowercase c_2 string; STATE_UNKNOWN covers any type not listed.
 */
enum class ConnectivityState {
  @c_2("edge") STATE_EDGE,
  @c_2("3g") STATE_3G,
  @c_2("lte") STATE_LTE,
  @c_2("5g") STATE_5G,
  @c_2("wifi") STATE_WIFI,
  @c_2("ethernet") STATE_ETHERNET,
  @c_2("vpn") STATE_VPN,
  @c_2("p2p") STATE_P2P,
  @c_2("unknown") STATE_UNKNOWN
}
