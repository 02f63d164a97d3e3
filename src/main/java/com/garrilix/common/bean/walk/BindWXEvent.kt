package com.garrilix.common.bean.walk

/** A WeChat auth code, tagged with the position that asked for it. */
class BindWXEvent(val code: String?, val position: String?)
