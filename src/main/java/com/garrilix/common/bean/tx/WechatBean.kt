/*
 * Holds a WeChat user's nickname and head image url.
 */
package com.garrilix.common.bean.tx

class WechatBean(var nickname: String? = null, var headimgurl: String? = null)
