/*
 * Data holders for the home page, the settings list and the update info; every field has a
 * default, so each class can be built with no arguments and filled field by field.
 */
package com.garrilix.common.bean

class DDHLMainModel {
    class Result(
        var userName: String? = null,
        var userMoney: Double? = null,
        var kefuUrl: String? = null,
        var userPic: String? = null,
        var cpadSwitchMrscjrsy: Int = 0,
        var hbTxTask: HbTxTask? = null,
        var list: List<MyList>? = null
    ) {
        class HbTxTask(var lqNum: Int = 0, var totalNum: Int = 0)

        /**
         * isClick picks the row's state label in RedPaperAdapter.
         */
        class MyList(var type: Int = 0, var name: String? = null, var isClick: Boolean = false)
    }
}

class UserSettingModel {
    class Result(var aboutList: List<About>? = null) {
        class About(var id: Int = 0, var text: String? = null, var url: String? = null, var notice: Boolean? = null)
    }
}

class UpdateInfoBean(var version: Int = 0, var content: String? = null, var url: String? = null)
