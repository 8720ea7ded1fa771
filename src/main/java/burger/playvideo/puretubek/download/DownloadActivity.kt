/*
 * Reads DownloadManager's cursor once in onCreate and turns each row into a line of text. It shows
 * the lines in a padded TextView, or the no_downloads message when the cursor is empty.
 */
package burger.playvideo.puretubek.download

import android.app.DownloadManager
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import burger.playvideo.puretubek.R

/** This app's DownloadManager downloads: title and status, one a line. */
class DownloadActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val statusNames = resources.getStringArray(R.array.download_status)
        val lines = ArrayList<String>()
        (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).query(DownloadManager.Query()).use {
            while (it.moveToNext()) {
                val status = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                // the statuses are the flags 1, 2, 4, 8 and 16, in the array's order
                lines += it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)) + " - " +
                    statusNames[Integer.numberOfTrailingZeros(status)]
            }
        }
        // setPadding takes pixels, so the 32 is not scaled by screen density.
        setContentView(TextView(this).apply {
            setPadding(32, 32, 32, 32)
            text = if (lines.isEmpty()) getString(R.string.no_downloads) else lines.joinToString("\n")
        })
    }
}
