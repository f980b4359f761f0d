/*
 * A subject with uuid and name, whose avatar type defaults to DEFAULT_1 when omitted.
 */
package cz.talsator.monitoring.network.models

import cz.talsator.monitoring.device.models.AvatarType

data class SubjectResponse(
    val uuid: String,
    val name: String,
    val avatarType: AvatarType = AvatarType.DEFAULT_1
)
