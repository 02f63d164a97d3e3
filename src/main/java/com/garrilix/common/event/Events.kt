package com.garrilix.common.event

enum class EventPosition { HOME_PAGE }

class UpdateUserInfoEvent

class CommonEvent(private val code: Int) {
    fun getCode() = code
}

/** A task finished for the chat page whose hashCode is [pageHashCode]. */
class ChatGroupFinishEvent(val pageHashCode: Int, val type: Int, val taskCode: Int, val taskName: String? = null)
