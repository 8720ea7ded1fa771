// Stand-in for the NewPipe extractor library, which no registry reached here serves; the streaming
// sites can't be reached here either. Plain data only: the services in id order with their names
// and kiosk ids, and the link types. It fetches nothing.
package org.schabi.newpipe.extractor

import org.schabi.newpipe.extractor.services.peertube.PeertubeService

open class StreamingService(val serviceId: Int, name: String, kiosks: List<String>) {
    class ServiceInfo(val name: String)
    class KioskList(val availableKiosks: Set<String>)
    enum class LinkType { NONE, STREAM, CHANNEL, PLAYLIST }

    val serviceInfo = ServiceInfo(name)
    val kioskList = KioskList(LinkedHashSet(kiosks))
}

object NewPipe {
    private val services = listOf(
        StreamingService(0, "YouTube", listOf("Trending")),
        StreamingService(1, "SoundCloud", listOf("Top 50", "New & hot")),
        StreamingService(2, "media.ccc.de", listOf("conferences", "recent", "live")),
        PeertubeService(3),
        StreamingService(4, "Bandcamp", listOf("Featured", "Radio")))

    /**
     * An id outside 0 to 4 throws IndexOutOfBoundsException here, where the extractor's getService
     * throws ExtractionException.
     */
    fun getService(serviceId: Int) = services[serviceId]

    fun getServices() = services
}
