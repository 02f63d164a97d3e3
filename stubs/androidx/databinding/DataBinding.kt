// Stand-in for the androidx data-binding runtime (not served here). A layout's root names its binding class in
// android:tag; the binding class (the project's own) takes that root and finds its views.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner

abstract class ViewDataBinding(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null
}

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T =
        bind(inflater.inflate(layoutId, parent, false).also { if (attachToParent) parent?.addView(it) })!!

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : ViewDataBinding> bind(root: View): T? = (root.tag as? String)?.let {
        Class.forName(it).getConstructor(View::class.java).newInstance(root) as T
    }
}
