package org.greenrobot.eventbus.android;

import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainLooperSupport;

/** Stand-in for the eventbus Android AAR (not served). eventbus-java looks this class up by name when android.os.Looper is present (normally from the eventbus AAR). */
public class AndroidComponentsImpl extends AndroidComponents {
    public AndroidComponentsImpl() {
        super(new Logger.JavaLogger("EventBus"), new MainLooperSupport());
    }
}
