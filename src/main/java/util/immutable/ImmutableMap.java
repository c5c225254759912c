/*
 * Wraps a map in a value type whose equality, hash code and text all come from that map. Builder
 * makes one instance, handing over its HashMap behind an unmodifiable view and then dropping its
 * own reference. That leaves no path through these classes to change the map after build.
 */
package util.immutable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ImmutableMap {
    /**
     * Built from a fresh builder, so it holds an empty map.
     */
    public static final ImmutableMap EMPTY = ImmutableMap.builder().build();

    public static Builder builder() {
        return new Builder();
    }

    private final Map map;

    /**
     * Callers get the unmodifiable view; calls that try to change it throw
     * UnsupportedOperationException.
     */
    public Map getMap() {
        return this.map;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImmutableMap)) {
            return false;
        }
        ImmutableMap other = (ImmutableMap) o;
        // Equality compares map contents, so two instances with equal entries are equal.
        return this.map.equals(other.map);
    }

    @Override
    public int hashCode() {
        return this.map.hashCode();
    }

    @Override
    public String toString() {
        return this.map.toString();
    }

    private ImmutableMap(Map map) {
        this.map = map;
    }

    public static final class Builder {
        private HashMap map = new HashMap();

        public ImmutableMap build() {
            if (this.map == null) {
                // A null map marks a builder that has already built, so a second build throws.
                throw new IllegalStateException("cannot call build() twice");
            }
            ImmutableMap result = new ImmutableMap(Collections.unmodifiableMap(this.map));
            // Dropping the reference means the builder can no longer reach the map behind the
            // returned view.
            this.map = null;
            return result;
        }
    }
}
