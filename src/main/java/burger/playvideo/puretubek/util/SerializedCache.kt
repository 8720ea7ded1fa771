/*
 * Keeps objects in one process-wide map under random UUID keys, locking the map on every access.
 * Screens can then pass objects to each other by key.
 */
package burger.playvideo.puretubek.util

import java.util.UUID

/** Hands objects between screens: put gives the key, take returns the object once. */
class SerializedCache private constructor() {
    private val items = HashMap<String, Any>()

    fun put(item: Any): String = synchronized(items) {
        UUID.randomUUID().toString().also { items[it] = item }
    }

    /**
     * Removing on read makes each key single-use, so a second take or an unknown key gives null.
     * Class.cast throws ClassCastException when the stored object is not of the given type.
     */
    fun <T> take(key: String, type: Class<T>): T? = synchronized(items) { items.remove(key) }?.let(type::cast)

    companion object {
        private val instance = SerializedCache()
        fun getInstance() = instance
    }
}
