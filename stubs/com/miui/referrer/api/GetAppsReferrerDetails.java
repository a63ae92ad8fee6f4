/*
 * Stand-in for the Xiaomi GetApps install-referrer client, which AppsFlyer links against and no
 * registry serves. There is no GetApps store on this machine: a connection reports the service as
 * unavailable, and no referrer is ever read.
 */
package com.miui.referrer.api;

/** A referrer as the store would give it; this machine has none to give. */
public class GetAppsReferrerDetails {
    private final String installReferrer;
    private final String installVersion;
    private final long clickSeconds, clickServerSeconds, installSeconds, installServerSeconds;

    GetAppsReferrerDetails(String installReferrer, String installVersion, long clickSeconds, long clickServerSeconds,
                           long installSeconds, long installServerSeconds) {
        this.installReferrer = installReferrer;
        this.installVersion = installVersion;
        this.clickSeconds = clickSeconds;
        this.clickServerSeconds = clickServerSeconds;
        this.installSeconds = installSeconds;
        this.installServerSeconds = installServerSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public long getReferrerClickTimestampSeconds() {
        return clickSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return clickServerSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installServerSeconds;
    }
}
