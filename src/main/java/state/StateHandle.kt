/*
 * Holds a mutable key/value state seeded from initialState and keeps per-key flow objects in step
 * with it through putValue. The provider returned by getSavedStateProvider runs saveState when
 * invoked. That method first writes the current values of savedFlows and providers back through
 * putValue, so the resulting Bundle reflects them.
 */
package state

import F6.m_2
import android.os.Bundle
import androidx.core.os.bundleOf
import b0.e_2
import b0.i_2

class StateHandle(initialState: Map<String, Any?> = emptyMap<String, Any?>()){
    private val state: MutableMap<String, Any?>
    private val providers: MutableMap<String, e_2.b_2>
    private val flows: MutableMap<String, m_2>
    private val savedFlows: MutableMap<String, m_2>
    private val savedStateProvider: e_2.b_2

    init {
        this.state = initialState.toMutableMap()
        this.providers = LinkedHashMap()
        this.flows = LinkedHashMap()
        this.savedFlows = LinkedHashMap()
        this.savedStateProvider = e_2.b_2 {
            saveState()
        }
    }

    fun getSavedStateProvider(): e_2.b_2 {
        return savedStateProvider
    }

    // Copies the current flow and provider values into the state before building the bundle
    private fun saveState(): Bundle {
        for ((key, flow) in savedFlows.toMap()) {
            putValue(key, flow.getValue())
        }
        for ((key, provider) in providers.toMap()) {
            putValue(key, provider.a())
        }
        // The state comes from toMutableMap, which keeps insertion order, and bundleOf rejects
        // value types a Bundle cannot hold.
        val entries = state.mapTo(ArrayList<Pair<String, Any?>>(state.size)) { entry ->
            Pair(entry.key, entry.value)
        }.toTypedArray<Pair<String, Any?>>()
        val bundle = bundleOf(*entries)
        i_2.a(bundle)
        return bundle
    }

    /**
     * Only updates flows that already exist for the key; it never creates new ones.
     */
    fun putValue(key: String, value: Any?) {
        state[key] = value
        flows[key]?.setValue(value)
        savedFlows[key]?.setValue(value)
    }
}
