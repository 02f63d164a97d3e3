package unnamed

interface TrackActionSource {

    /**
     * Each implementer supplies one ActionTarget; the interface declares nothing else.
     */
    val action: ActionTarget

}
