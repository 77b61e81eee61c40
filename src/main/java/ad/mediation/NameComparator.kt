/*
 * Orders test suite placements alphabetically by name, ignoring case by lowercasing both names
 * with the US locale before comparing.
 */
package ad.mediation

import java.util.Comparator
import java.util.Locale

class NameComparator : Comparator<TestSuitePlacement> {
    override fun compare(o1: TestSuitePlacement, o2: TestSuitePlacement): Int {
        val name = o1.name.lowercase(Locale.US)
        val otherName = o2.name.lowercase(Locale.US)
        return compareValues(name, otherName)
    }
}
