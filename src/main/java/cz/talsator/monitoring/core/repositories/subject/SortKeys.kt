package cz.talsator.monitoring.core.repositories.subject

import java.text.CollationKey
import java.text.Collator

/**
 * Sort keys that order names the way the user's locale reads them.
 */
object SortKeys {
    /**
     * Collator.getInstance reads the default locale at each call; compare only keys made under the
     * same locale.
     */
    fun sortKey(name: String): CollationKey = Collator.getInstance().getCollationKey(name)
}
