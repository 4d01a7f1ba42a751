/*
 * Names a time span given by start and end milliseconds.
 */
package app.data

class NamedTimeRange(val name: String, val startMillis: Long, val endMillis: Long)
