/*
 * Row models for the chat list, one per message kind, each with the fields of ChatGroupMessageBean
 * that its kind needs; only the right text row carries a type, defaulting to 3.
 */
package com.garrilix.feed.chat_group.bean

class MessageLeftTextBean(var name: String? = null, var touxiang: String? = null, var msg: String? = null)

class MessageRightTextBean(var name: String? = null, var touxiang: String? = null, var msg: String? = null, var type: Int = 3)

class MessageLeftADBean(var name: String? = null, var touxiang: String? = null, var msg: String? = null)

class MessageLeftRedEnvelopeBean(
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
