package org.brasalin.sprotect;

import android.app.Application;
import android.content.Context;

public class SProtectApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before loadPermissionFile, which reads this static, as does the scan task.
        context = this;

        PreferenceMediator.reload(this);

        Utils.loadPermissionFile(context);
    }
}
