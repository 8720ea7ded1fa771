/*
 * A Serializable stream list with a current position. item indexes streams directly, so an index
 * outside the list throws IndexOutOfBoundsException.
 */
package burger.playvideo.puretubek.player.playqueue

import java.io.Serializable

class PlayQueueItem(val serviceId: Int, val url: String, val title: String) : Serializable

/** The queue's streams and the index of the current one. */
class PlayQueue(val streams: List<PlayQueueItem>, val index: Int) : Serializable {
    val item get() = streams[index]
}
