/*
 * Implemented by pages that take key presses from the host; false passes the key on.
 */
package burger.playvideo.puretubek.player.event

interface OnKeyDownListener {
    /** True when the key was handled. */
    fun onKeyDown(keyCode: Int): Boolean
}
