/*
 * Returns this map itself, cast as mutable, when it is a HashMap (LinkedHashMap included), TreeMap
 * or ConcurrentHashMap; otherwise it returns a mutable copy.
 */
package app.net.helpers

import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

internal fun <K, V> Map<K, V>.toMutableMapCompat(): MutableMap<K, V> =
    if (HashMap::class.isInstance(this) ||
        TreeMap::class.isInstance(this) ||
        ConcurrentHashMap::class.isInstance(this)
    ) @Suppress("UNCHECKED_CAST") (this as MutableMap<K, V>)
    else toMutableMap()
