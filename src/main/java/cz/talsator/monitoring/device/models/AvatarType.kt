/*
 * Avatar choices: four fixed defaults and one customizable option.
 */
package cz.talsator.monitoring.device.models

enum class AvatarType {
    DEFAULT_1,
    DEFAULT_2,
    DEFAULT_3,
    DEFAULT_4,
    CUSTOMIZABLE,
}
