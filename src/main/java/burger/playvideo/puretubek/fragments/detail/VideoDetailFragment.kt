/*
 * A player page that reads its PlayQueueItem from arguments, opens or collapses the bottom sheet
 * in fragment_player_holder, and offers a download through DownloadManager. The media keys it
 * receives only flip the paused flag on the shared PlayerHolder.
 */
package burger.playvideo.puretubek.fragments.detail

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import burger.playvideo.puretubek.R
import burger.playvideo.puretubek.fragments.BackPressable
import burger.playvideo.puretubek.fragments.PageFragment
import burger.playvideo.puretubek.player.event.OnKeyDownListener
import burger.playvideo.puretubek.player.helper.PlayerHolder
import burger.playvideo.puretubek.player.playqueue.PlayQueueItem
import burger.playvideo.puretubek.util.storagePermissionAsked
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** The player page in the bottom sheet: the title and url of the stream it was opened with. */
class VideoDetailFragment : PageFragment(), BackPressable, OnKeyDownListener {
    /**
     * Read from arguments on every access; a missing or non-PlayQueueItem value under STREAM makes
     * the cast throw.
     */
    private val stream get() = requireArguments().getSerializable(STREAM) as PlayQueueItem

    override fun title(context: Context) = stream.title

    override fun info(context: Context) = "${stream.title}\n${stream.url}"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // fragment_player_holder must carry a BottomSheetBehavior or from() throws. An absent
        // EXPANDED reads as false, which gives a collapsed sheet.
        BottomSheetBehavior.from(requireActivity().findViewById<View>(R.id.fragment_player_holder)!!).state =
            if (requireArguments().getBoolean(EXPANDED)) BottomSheetBehavior.STATE_EXPANDED
            else BottomSheetBehavior.STATE_COLLAPSED
        // The download button in fragment_page is made visible on this page.
        view.findViewById<View>(R.id.page_download)!!.apply {
            visibility = View.VISIBLE
            setOnClickListener { if (!storagePermissionAsked(requireActivity(), 778)) openDownloadDialog() }
        }
    }

    /** The page has nothing of its own to close: the activity collapses the sheet. */
    override fun onBackPressed() = false

    /**
     * Play/pause toggles the flag, while play and pause set it outright; any other key returns
     * false so the caller can handle it.
     */
    override fun onKeyDown(keyCode: Int): Boolean {
        val player = PlayerHolder.getInstance()
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> player.isPaused = !player.isPaused
            KeyEvent.KEYCODE_MEDIA_PLAY -> player.isPaused = false
            KeyEvent.KEYCODE_MEDIA_PAUSE -> player.isPaused = true
            else -> return false
        }
        return true
    }

    /**
     * Confirming enqueues a request with the stream url as its source and the stream title as the
     * notification title. No destination is set, so DownloadManager uses its default. Cancel does
     * nothing.
     */
    fun openDownloadDialog() {
        AlertDialog.Builder(requireContext()).setTitle(R.string.download).setMessage(stream.title)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.download) { _, _ ->
                val request = DownloadManager.Request(Uri.parse(stream.url)).setTitle(stream.title)
                (requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
            }.show()
    }

    companion object {
        const val EXPANDED = "expanded"
        const val STREAM = "stream"
        const val ACTION_PLAYER_STARTED = "burger.playvideo.puretubek.VideoDetailFragment.ACTION_PLAYER_STARTED"
    }
}
