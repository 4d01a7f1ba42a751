package app.data

class OrderComparator<T>: Comparator<T> {
  /**
   * Casts both arguments to SlugSettings, so any other type throws ClassCastException.
   */
  override fun compare(o1: T, o2: T) = compareValues((o1 as SlugSettings).order, (o2 as SlugSettings).order)
}
