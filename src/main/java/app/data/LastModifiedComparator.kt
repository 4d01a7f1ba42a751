/*
 * Orders CachedFile items by ascending lastModified; any other type fails the cast.
 */
package app.data

class LastModifiedComparator<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int {
    a as CachedFile
    b as CachedFile

    return compareValues(a.lastModified, b.lastModified)
  }
}
