/*
 * Reports tracking events for methods that carry a TrackAction, through one shared aspect instance
 * created when the companion loads. trackAround handles actions whose after flag is false: it
 * reports, then runs the intercepted method through proceed. trackAfter handles actions whose
 * after flag is true and only reports. Both turn the "old-new" description into a new-user or
 * old-user label from UserManager, and both skip reporting for "random-close".
 */
package unnamed

import android.util.Log
import com.garrilix.common.app.AppContext
import org.aspectj.lang.NoAspectBoundException
import org.aspectj.lang.ProceedingJoinPoint

open class TrackActionAspect {

    companion object {

        @JvmField
        var `ajc$perSingletonInstance`: TrackActionAspect? = null

        private var initError: Throwable? = null

        /**
         * A creation failure is caught so that class loading still succeeds; the error is kept in
         * initError and comes back from aspectOf.
         */
        init {
            try {
                `ajc$createAspectInstance`()
            } catch (e: Throwable) {
                initError = e
            }
        }

        @JvmStatic
        fun aspectOf(): TrackActionAspect {
            // Throws NoAspectBoundException with initError as its cause when the instance was
            // never created.
            return `ajc$perSingletonInstance` ?: throw NoAspectBoundException("com.common.track.action.TrackActionAspect", initError)
        }

        private fun `ajc$createAspectInstance`() {
            `ajc$perSingletonInstance` = TrackActionAspect()
        }
    }

    fun trackAfter(trackAction: TrackAction?) {
        if (trackAction == null) {
            return
        }
        trackAction.apply {
            // Only actions marked after are reported here, so each action is reported by this
            // method or by trackAround, never both.
            if (!after) {
                return
            }
            if ("random-close" == trackAction.desc) {
                return
            }
            Log.e("TrackAction", "track-action-name-after:${trackAction.name}")
            Log.e("TrackAction", "track-action-key-after:${trackAction.key}")
            Log.e("TrackAction", "track-action-desc-after:${trackAction.desc}")
            Log.e("TrackAction", "track-action-desc-after:${trackAction.after}")
            if ("old-new" == trackAction.desc) {
                val userData = UserManager.userData
                // A missing userData counts as an old user.
                if (userData != null && !userData.isOld) {
                    TrackReporter.report(
                        AppContext.context,
                        trackAction.name,
                        trackAction.key,
                        "新用户"

                    )
                } else {
                    TrackReporter.report(
                        AppContext.context,
                        trackAction.name,
                        trackAction.key,
                        "老用户"

                    )
                }
            } else {
                TrackReporter.report(
                    AppContext.context,
                    trackAction.name,
                    trackAction.key,
                    trackAction.desc
                )
            }
        }
    }

    fun trackAround(joinPoint: ProceedingJoinPoint, trackAction: TrackAction?) {
        if (trackAction == null) {
            joinPoint.proceed()
            return
        }
        trackAction.apply {
            // This only leaves apply, so execution still reaches the final proceed, and trackAfter
            // does the reporting.
            if (after) {
                return@apply
            }
            if ("random-close" == trackAction.desc) {
                // The return below leaves the whole method, so proceed must run here or the
                // intercepted method would be skipped.
                joinPoint.proceed()
                return//不做任何操作
            }
            Log.e("TrackAction", "track-action-name:${trackAction.name}")
            Log.e("TrackAction", "track-action-key:${trackAction.key}")
            Log.e("TrackAction", "track-action-desc:${trackAction.desc}")
            if ("old-new" == trackAction.desc) {
                val userData = UserManager.userData
                if (userData != null && !userData.isOld) {
                    TrackReporter.report(
                        AppContext.context,
                        trackAction.name,
                        trackAction.key,
                        "新用户"

                    )
                } else {
                    TrackReporter.report(
                        AppContext.context,
                        trackAction.name,
                        trackAction.key,
                        "老用户"

                    )
                }
            } else {
                TrackReporter.report(
                    AppContext.context,
                    trackAction.name,
                    trackAction.key,
                    trackAction.desc
                )
            }

        }

        // Runs after reporting, so the event is sent before the method body executes; every path
        // that doesn't throw calls proceed exactly once.
        joinPoint.proceed()//继续执行方法

    }

}
