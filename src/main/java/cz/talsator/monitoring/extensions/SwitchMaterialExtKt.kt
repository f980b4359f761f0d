/*
 * Detaches the checked-change listener, so later state changes fire no callback.
 */
package cz.talsator.monitoring.extensions

import com.google.android.material.switchmaterial.SwitchMaterial

fun SwitchMaterial.clearCheckedListener() {
    setOnCheckedChangeListener(null)
}
