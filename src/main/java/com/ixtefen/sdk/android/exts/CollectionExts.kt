/*
 * Turns read-only collections into mutable ones by returning the same instance when its runtime
 * class is a listed mutable type, or a fresh copy otherwise, so writes through the result may also
 * change the source.
 */
package com.ixtefen.sdk.android.exts

import androidx.collection.ArraySet
import java.util.LinkedList
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Collection extensions.
 */


fun <T> List<T>.asMutableList(): MutableList<T> = when (this) {
    is ArrayList<T>, is LinkedList<T>, is CopyOnWriteArrayList<T> -> this as MutableList<T>
    else -> toMutableList()
}

/**
 * A LinkedHashSet passes the HashSet check, so it is returned as is.
 */
fun <T> Set<T>.asMutableSet(): MutableSet<T> = when (this) {
    is HashSet<T>, is TreeSet, is ArraySet<T>, is CopyOnWriteArraySet<T> -> this as MutableSet<T>
    else -> toMutableSet()
}

/**
 * A LinkedHashMap is also a HashMap, so it is returned uncopied.
 */
fun <K, V> Map<K, V>.asMutableMap(): MutableMap<K, V> = when (this) {
    is HashMap<K, V>, is TreeMap<K, V>, is ConcurrentHashMap<K, V> -> this as MutableMap<K, V>
    else -> toMutableMap()
}

/**
 * A non-HashMap, such as a TreeMap, is copied into a new HashMap, which does not keep its
 * ordering.
 */
fun <K, V> Map<K, V>.asHashMap(): HashMap<K, V> = when (this) {
    is HashMap<K, V> -> this
    else -> HashMap(this)
}
