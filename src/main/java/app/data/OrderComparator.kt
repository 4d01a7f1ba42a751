package app.data

class OrderComparator<T>: Comparator<T> {
  /**
   * Casts both arguments to CategoryInfo, so any other type throws ClassCastException.
   */
  override fun compare(o1: T, o2: T) = compareValues((o1 as CategoryInfo).order, (o2 as CategoryInfo).order)
}
