/*
 * Shows or hides the badge on a menu item, creating the badge on first use.
 */
package cz.talsator.monitoring.extensions

import com.google.android.material.bottomnavigation.BottomNavigationView

fun BottomNavigationView.setBadgeVisible(itemId: Int, visible: Boolean) {
    getOrCreateBadge(itemId).isVisible = visible
}
