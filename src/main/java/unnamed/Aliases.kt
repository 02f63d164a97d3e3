package unnamed

typealias ActionTarget = TrackAction
typealias TrackActionBase = TrackActionAspect
typealias SpUtils = SpUtil
typealias SpHelper = SpUtil
typealias LogHelper = LogUtil
typealias StatusBarHelper = StatusBarUtil
typealias ViewSizeHelper = ViewUtil
typealias UserHelper = UserInfoHelper
