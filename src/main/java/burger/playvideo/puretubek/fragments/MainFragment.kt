/*
 * The home page's title and info are read from the NewPipe service selected in ServiceHelper, not
 * from fragment arguments.
 */
package burger.playvideo.puretubek.fragments

import android.content.Context
import burger.playvideo.puretubek.util.KioskTranslator
import burger.playvideo.puretubek.util.ServiceHelper
import org.schabi.newpipe.extractor.NewPipe

/** The home page: the selected service's first kiosk. */
class MainFragment : PageFragment() {
    /**
     * Looked up on every call, so a changed service selection shows on the next read.
     */
    private fun service(context: Context) = NewPipe.getService(ServiceHelper.getSelectedServiceId(context))

    /**
     * first() throws NoSuchElementException if the service offers no kiosk.
     */
    override fun title(context: Context) =
        KioskTranslator.getTranslatedKioskName(service(context).kioskList.availableKiosks.first(), context)

    override fun info(context: Context) = service(context).serviceInfo.name
}
