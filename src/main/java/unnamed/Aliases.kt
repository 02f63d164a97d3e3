package unnamed

typealias AroundClosure = org.aspectj.runtime.internal.AroundClosure
typealias OnItemClickListener = com.chad.library.adapter.base.listener.OnItemClickListener
typealias ActionTarget = TrackAction
typealias TrackActionBase = TrackActionAspect
typealias SpUtils = SpUtil
typealias SpHelper = SpUtil
typealias LogHelper = LogUtil
typealias StatusBarHelper = StatusBarUtil
typealias ViewSizeHelper = ViewUtil
typealias UserHelper = UserInfoHelper
