/*
 * Maps each avatar type to a theme attribute rather than a resource, so callers must resolve it
 * against the current theme.
 */
package cz.talsator.monitoring.extensions

import cz.talsator.annie3.R
import cz.talsator.monitoring.device.models.AvatarType

fun AvatarType.getAvatarAttr(): Int =
    when (this) {
        AvatarType.DEFAULT_1 -> R.attr.avatar1
        AvatarType.DEFAULT_2 -> R.attr.avatar2
        AvatarType.DEFAULT_3 -> R.attr.avatar3
        AvatarType.DEFAULT_4 -> R.attr.avatar4
        AvatarType.CUSTOMIZABLE -> R.attr.avatarCustom
    }
