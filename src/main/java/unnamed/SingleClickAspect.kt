package unnamed

import android.view.View
import org.aspectj.lang.NoAspectBoundException
import org.aspectj.lang.ProceedingJoinPoint

/** The single-click aspect in its woven form: a click on a view proceeds only when the last one is old enough. */
class SingleClickAspect {

    companion object {

        @JvmField
        var `ajc$perSingletonInstance`: SingleClickAspect? = null

        private var initError: Throwable? = null

        init {
            try {
                `ajc$perSingletonInstance` = SingleClickAspect()
            } catch (e: Throwable) {
                initError = e
            }
        }

        @JvmStatic
        fun aspectOf(): SingleClickAspect =
            `ajc$perSingletonInstance` ?: throw NoAspectBoundException("unnamed.SingleClickAspect", initError)
    }

    fun aroundJoinPoint(joinPoint: ProceedingJoinPoint, singleClick: SingleClick?) {
        val view = joinPoint.args.firstOrNull { it is View } as View?
        if (view == null || ThrottleHelper.canRun("single_click_${view.id}", singleClick?.value ?: 1000)) {
            joinPoint.proceed()
        }
    }
}
