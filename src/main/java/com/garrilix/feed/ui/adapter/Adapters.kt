/*
 * List adapters built on BaseQuickAdapter, each binding one row layout per item.
 */
package com.garrilix.feed.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.UserSettingModel
import com.garrilix.feed.R

class RedPaperAdapter : BaseQuickAdapter<DDHLMainModel.Result.MyList, BaseViewHolder>(R.layout.item_red_paper) {
    override fun convert(holder: BaseViewHolder, item: DDHLMainModel.Result.MyList) {
        holder.setText(R.id.tv_name, item.name).setText(R.id.tv_state, if (item.isClick) "已打开" else "去领取")
        // Selection is the inverse of isClick: an unopened row shows 去领取 and is selected, while an
        // opened one shows 已打开 and is not.
        holder.getView<android.view.View>(R.id.tv_state).isSelected = !item.isClick
    }
}

class UserSettingAdapter : BaseQuickAdapter<UserSettingModel.Result.About, BaseViewHolder>(R.layout.item_setting) {
    override fun convert(holder: BaseViewHolder, item: UserSettingModel.Result.About) {
        // The notice mark is gone unless notice is exactly true, so null and false both hide it.
        holder.setText(R.id.tv_text, item.text).setGone(R.id.tv_notice, item.notice != true)
    }
}
