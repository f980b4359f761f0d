/*
 * Clears a submenu's header; a missing item or submenu is skipped without error.
 */
package cz.talsator.monitoring.extensions

import android.view.Menu

fun Menu.clearSubMenuHeader(itemId: Int) {
    findItem(itemId)?.subMenu?.clearHeader()
}
