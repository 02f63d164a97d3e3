package com.common.withdraw.tixian

/** The backend's answer on a withdrawal: code 0 can withdraw, 1 balance too low, 2 none left today, 3 not bound. */
class WithdrawInfoBean {
    var code = 0
    var payType = 0
    var amount = 0f
    var isBig = false
    var bigVerifyContent: String? = null
    var needPhoneCheck = false
    var needAd = false
    var detail: String? = null
    var footer: String? = null
}
