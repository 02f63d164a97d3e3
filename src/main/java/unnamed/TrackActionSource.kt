package unnamed

interface TrackActionSource {

    /**
     * Each implementer supplies one TrackAction; the interface declares nothing else.
     */
    val action: TrackAction

}
