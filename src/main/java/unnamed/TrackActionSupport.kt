package unnamed

/**
 * Private and empty, so it adds nothing to TrackActionBase.
 */
private open class TrackActionSupport : TrackActionBase() {

}
