/*
 * Sets up the process at startup: it publishes the application object as a static Context, loads
 * the cached preferences and the permission file, and listens for package installs and removals.
 */
package org.brasalin.sprotect;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SProtectApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored statically because ScanAppAsyncTask passes it to Utils.loadMalware from its
        // background thread.
        context = this;

        PreferenceMediator.reload(this);

        Utils.loadPermissionFile(context);

        // An app added or removed asks MainActivity for a rescan.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                PreferenceMediator.setSystemChanged(receiverContext, true);
            }
        }, filter);
    }
}
