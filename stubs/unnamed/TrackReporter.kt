// Stand-in for the analytics SDK (not rebuilt here): records each event in memory and logs it.
package unnamed

import android.content.Context
import android.util.Log

object TrackReporter {
    val events = mutableListOf<String>()

    fun report(context: Context?, name: String?, key: String?, desc: String?) {
        Log.i("TrackReporter", "$name|$key|$desc")
        events.add("$name|$key|$desc")
    }
}
