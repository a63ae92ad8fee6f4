/*
 * Stand-in for the Xiaomi GetApps install-referrer client, which AppsFlyer links against and no
 * registry serves. There is no GetApps store on this machine: a connection reports the service as
 * unavailable, and no referrer is ever read.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
