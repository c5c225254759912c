/*
 * Wraps Matcher calls in nullable results. findNext searches from an offset and matchEntire
 * requires the whole input to match; each returns a MatcherMatchResult on success or null
 * otherwise. groupRange turns a group's bounds into an IntRange.
 */
package kotlin.text;

import java.util.regex.Matcher;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class RegexKt {
    private static final MatchResult findFrom(Matcher matcher, int from, CharSequence input) {

        // find(from) resets the matcher first, so earlier matches do not affect where this search
        // starts.
        if (!matcher.find(from)) {
            return null;
        } else {
            return new MatcherMatchResult(matcher, input);
        }
    }

    public static final MatchResult findNext(Matcher matcher, int from, CharSequence input) {
        return findFrom(matcher, from, input);
    }

    public static final MatchResult matchEntire(Matcher matcher, CharSequence input) {
        return matchWhole(matcher, input);
    }

    public static final IntRange groupRange(java.util.regex.MatchResult matchResult, int group) {
        return rangeOf(matchResult, group);
    }

    private static final MatchResult matchWhole(Matcher matcher, CharSequence input) {

        if (!matcher.matches()) {
            return null;
        } else {
            return new MatcherMatchResult(matcher, input);
        }
    }

    private static final IntRange rangeOf(java.util.regex.MatchResult result, int group) {
        // The end index is exclusive, so a group with start 2 and end 5 gives the range 2..4.
        return RangesKt.until(result.start(group), result.end(group));
    }
}
