/*
 * Collection of MatchGroup entries that also looks up a group by index.
 */
package kotlin.text;

import java.util.Collection;

public interface MatchGroupCollection extends Collection<MatchGroup>, markers.MappedMarker {
    MatchGroup get(int index);
}
