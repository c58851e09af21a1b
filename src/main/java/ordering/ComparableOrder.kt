/*
 * Compares Comparable values in natural order when mode is ASC and in reverse for any other mode;
 * reversed() returns the shared opposite constant, so no new comparator is created.
 */
package ordering

import java.util.Comparator

class ComparableOrder(val mode: Int) : Comparator<Comparable<Any?>> {

    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int =
        if (mode == ASC) a.compareTo(b) else b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any?>> =
        if (mode == ASC) DESCENDING else ASCENDING

    companion object {
        private const val ASC = 0
        private const val DESC = 1
        @JvmField
        val ASCENDING: Comparator<Comparable<Any?>> = ComparableOrder(ASC)
        @JvmField
        val DESCENDING: Comparator<Comparable<Any?>> = ComparableOrder(DESC)
    }
}
