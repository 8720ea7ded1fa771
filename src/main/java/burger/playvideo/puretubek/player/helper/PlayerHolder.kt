/*
 * One process-wide instance, reached through getInstance, that pages read and write. The player
 * counts as open exactly while playQueue is non-null.
 */
package burger.playvideo.puretubek.player.helper

import burger.playvideo.puretubek.player.playqueue.PlayQueue

/** The player's state: the queue it has open and whether it is paused. No media is played here. */
class PlayerHolder private constructor() {
    var playQueue: PlayQueue? = null
    var isPaused = false
    val isPlayerOpen get() = playQueue != null

    companion object {
        private val instance = PlayerHolder()
        fun getInstance() = instance
    }
}
