// Stand-in for the extractor's PeerTube service and instance (see org/schabi/newpipe/extractor/NewPipe.kt).
package org.schabi.newpipe.extractor.services.peertube

import org.schabi.newpipe.extractor.StreamingService

class PeertubeInstance(private val url: String, private val name: String) {
    fun getUrl() = url
    fun getName() = name

    companion object {
        val defaultInstance = PeertubeInstance("https://framatube.org", "FramaTube")
    }
}

class PeertubeService(serviceId: Int) :
    StreamingService(serviceId, "PeerTube", listOf("Trending", "Most liked", "Recently added", "Local")) {
    var instance = PeertubeInstance.defaultInstance
}
