package app.data

/**
 * A file of a disk cache: its name, size in bytes and last-modified time.
 */
class CachedFile(val name: String, val size: Long, val lastModified: Long)
