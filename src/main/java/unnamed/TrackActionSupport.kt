package unnamed

/**
 * Private and empty, so it adds nothing to TrackActionAspect.
 */
private open class TrackActionSupport : TrackActionAspect() {

}
