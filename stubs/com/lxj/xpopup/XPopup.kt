// Stand-in for the XPopup library (not served): a builder that hands the custom popup back to be shown.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView

class XPopup {
    class Builder(private val context: Context?) {
        fun asCustom(popup: BasePopupView): BasePopupView = popup
    }
}
