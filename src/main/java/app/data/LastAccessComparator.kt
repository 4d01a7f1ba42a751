/*
 * Sorts SampleCache.SampleInfo items by lastAccess, oldest first; any other item type fails the
 * cast.
 */
package app.data

class LastAccessComparator<T> : Comparator<T> {
    override fun compare(t1: T, t2: T): Int {
        return compareValues((t1 as SampleCache.SampleInfo).lastAccess, (t2 as SampleCache.SampleInfo).lastAccess)
    }
}
