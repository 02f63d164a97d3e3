package unnamed

/** Reports the annotated click to TrackReporter through TrackActionAspect. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class TrackAction(val name: String = "", val key: String = "", val desc: String = "", val after: Boolean = false)

/** Drops a second click on the same view within [value] ms, through SingleClickAspect. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SingleClick(val value: Long = 1000)
