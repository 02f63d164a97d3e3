/*
 * Binds chat-group messages for a MultiType list. Every binder inflates item_chat_message into a
 * ChatHolder and fills the name, avatar and content. The binders differ only in the content text,
 * the row direction and, for red papers, the colouring and a click that goes to
 * RedEnvelopeListener.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean

interface RedEnvelopeListener {
    fun openRedEnvelope(redEnvelopeBean: MessageLeftRedEnvelopeBean)
}

class ChatHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val avatar: ImageView = view.findViewById(R.id.iv_avatar)
    private val name: TextView = view.findViewById(R.id.tv_name)
    val content: TextView = view.findViewById(R.id.tv_content)

    fun bind(name: String?, avatar: String?, content: CharSequence?) {
        this.name.text = name
        this.content.text = content
        // A null avatar becomes an empty URL, which ImageLoader skips, so no image request is
        // made.
        ImageLoader.loadImage(itemView.context, avatar ?: "", this.avatar)
    }
}

abstract class ChatBinder<T : Any> : ItemViewBinder<T, ChatHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        ChatHolder(inflater.inflate(R.layout.item_chat_message, parent, false))
}

class MessageLeftTextBinder : ChatBinder<MessageLeftTextBean>() {
    override fun onBindViewHolder(holder: ChatHolder, item: MessageLeftTextBean) = holder.bind(item.name, item.touxiang, item.msg)
}

class MessageRightTextBinder : ChatBinder<MessageRightTextBean>() {
    override fun onBindViewHolder(holder: ChatHolder, item: MessageRightTextBean) {
        // Right-to-left direction mirrors the shared row layout horizontally for this message
        // type.
        holder.itemView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        holder.bind(item.name, item.touxiang, item.msg)
    }
}

class MessageLeftADBinder : ChatBinder<MessageLeftADBean>() {
    override fun onBindViewHolder(holder: ChatHolder, item: MessageLeftADBean) = holder.bind(item.name, item.touxiang, "[广告] ${item.msg}")
}

class MessageLeftRedEnvelopeBinder(private val listener: RedEnvelopeListener) : ChatBinder<MessageLeftRedEnvelopeBean>() {
    override fun onBindViewHolder(holder: ChatHolder, item: MessageLeftRedEnvelopeBean) {
        // Statuses 2-5 have their own labels, while 1 and any unlisted value read 点击领取. Only
        // status 1 gets the #FA5151 background; for example, 3 shows 已过期 on #B0B0B0, and 0 shows
        // 点击领取 on #B0B0B0 as well.
        val state = when (item.hb_status) {
            2 -> "已领取"
            3 -> "已过期"
            4 -> "已失效"
            5 -> "已领完"
            else -> "点击领取"
        }
        holder.bind(item.name, item.touxiang, "红包 · ${item.msg}\n$state")
        holder.content.setTextColor(Color.WHITE)
        holder.content.setBackgroundColor(Color.parseColor(if (item.hb_status == 1) "#FA5151" else "#B0B0B0"))
        // The click is set for every status, taken or expired ones included, so the listener has
        // to check hb_status itself.
        holder.content.setOnClickListener { listener.openRedEnvelope(item) }
    }
}
