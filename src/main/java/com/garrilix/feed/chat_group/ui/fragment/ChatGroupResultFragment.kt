/*
 * Reads the take-red answer as JSON from the arguments, shows its amount, and sets the activity
 * result at once, so the amount is returned however the page closes.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.feed.R
import com.google.gson.Gson
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/** The taken red's amount; the page returns RESULT_OK with it as "chat_group_get_money". */
class ChatGroupResultFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat_group_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The arguments must carry chat_group_take_red_result as the JSON of ChatGroupResultBean;
        // requireArguments throws when the fragment has none.
        val bean = Gson().fromJson(requireArguments().getString("chat_group_take_red_result"), ChatGroupResultBean::class.java)
        // A missing amount shows, and is returned, as 0.00.
        val money = bean.hongbao_money ?: "0.00"
        view.findViewById<TextView>(R.id.tv_money).text = money
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("chat_group_get_money", money))
        view.findViewById<TitleBar>(R.id.title_bar).apply {
            setTitle("红包详情")
            setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(titleBar: TitleBar) {
                    activity?.finish()
                }
            })
        }
        // Both the back arrow and the OK button only finish, because the result was already set
        // above.
        view.findViewById<View>(R.id.btn_ok).setOnClickListener { activity?.finish() }
    }
}
