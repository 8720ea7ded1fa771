/*
 * A periodic WorkManager job: initialize schedules it under one unique name, and doWork reports
 * success without doing anything else.
 */
package burger.playvideo.puretubek.local.feed.notifications

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

/** The periodic check of subscribed channels' feeds for new streams. */
class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    // The extractor stand-in can supply no channel's feed, so there is nothing to check here.
    override fun doWork() = Result.success()

    companion object {
        const val WORK_NAME = "feed_notifications"

        fun initialize(context: Context) {
            // A 4-hour repeat interval, well above WorkManager's 15-minute minimum.
            val request = PeriodicWorkRequest.Builder(NotificationWorker::class.java, 4, TimeUnit.HOURS).build()
            // KEEP leaves an already scheduled job untouched, so calling initialize on every start
            // does not reset its timer.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
