/*
 * Maps a task type to the page that opens it. The chat-group fragment gets its type and name as
 * arguments and is shown through BaseReplaceFragmentActivity, while the lottery and the ad red
 * paper open as dialogs over the activity.
 */
package unnamed

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.feed.ui.dialog.ADPlanRedPaperDialog
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.XPopup

/** Opens the task that a home red-paper item names: 1-3 chat groups, 4 the lottery, 5 the ad-plan red paper. */
object TaskJumpHelper {
    fun jump(activity: FragmentActivity, type: Int, name: String?) {
        // Any type outside 1 to 5 falls through, and nothing opens.
        when (type) {
            1, 2, 3 -> BaseReplaceFragmentActivity.start(ChatGroupFragment().apply {
                // chat_group_is_legal_jump is true for every jump made here.
                arguments = bundleOf(
                    "chat_group_type" to type,
                    "chat_group_name" to name,
                    "chat_group_is_legal_jump" to true
                )
            }, activity, null)
            4 -> NineLotteryFragment.newInstance().show(activity.supportFragmentManager)
            5 -> XPopup.Builder(activity).asCustom(ADPlanRedPaperDialog(activity)).show()
        }
    }
}
