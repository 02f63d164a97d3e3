/*
 * Backend data for the chat group page: a page of messages with the user's balance and the task
 * counters, a lighter refresh answer, and the result of taking a red. Fields keep the backend's
 * snake_case names and are nullable with null defaults, so absent values stay null; the one
 * exception is ChatGroupPageRefreshBean.ew_tx_task, which starts as an empty EwTxTask.
 */
package com.garrilix.common.bean.chat_group

/** A chat message as the backend sends it; type 1 red envelope, 2 left text, 3 right text, 4 ad. */
class ChatGroupMessageBean(
    var type: Int = 0,
    var name: String? = null,
    var touxiang: String? = null,
    var msg: String? = null,
    var hongbao_id: String? = null,
    var hb_type: Int? = null,
    var hb_status: Int? = null,
    var ad_status: Int? = null,
    var expire: Int? = null,
    var group_type: Int? = null
)

/**
 * Unlike DDHLMainModel.Result.HbTxTask, both counts here are nullable and snake_case.
 */
class HbTxTask(var total_num: Int? = null, var lq_num: Int? = null)

class EwTxTask(
    var sy_dk_num: Int? = null,
    var user_video_num: Int? = null,
    var video_num: Int? = null,
    var has_de_tx: Int? = null
)

class ChatGroupPageBean(
    var list: List<ChatGroupMessageBean>? = null,
    var finish: Boolean? = null,
    var pageActionType: Int? = null,
    var pullMoreAddPosition: Int? = null,
    var people_num: Int? = null,
    var user_money: String? = null,
    var sy_dk_num: Int? = null,
    var user_video_num: Int? = null,
    var video_num: Int? = null,
    var has_de_tx: Int? = null,
    var hb_tx_task: HbTxTask? = null,
    var ad_msg_rate: Int? = null,
    var appear_ad_msg_num: Int? = null,
    var static_oper_time: Int? = null,
    var cpad_switch_mrscjrhbqym: Int? = null,
    var cpad_switch_reward_run_view: Int? = null
)

class ChatGroupPageRefreshBean(
    var user_money: String? = null,
    var ew_tx_task: EwTxTask? = EwTxTask(),
    var hb_tx_task: HbTxTask? = null
)

class ChatGroupResultBean(
    var hongbao_money: String? = null,
    var user_money: String? = null,
    var group_type: Int? = null,
    var is_newer_red: Boolean? = null,
    var is_expire: Boolean? = null
)
