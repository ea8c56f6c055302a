// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk;

import android.content.pm.PackageInfo;
import android.location.Location;

import java.util.List;

/** Privacy switches an app may override; every permission is refused by default. */
public class WMCustomController {
    public boolean isCanUseSensor() { return false; }
    public boolean isCanUseLocation() { return false; }
    public boolean isCanUseWriteExternal() { return false; }
    public boolean isCanUseAppList() { return false; }
    public boolean isCanUseAndroidId() { return false; }
    public boolean isCanUseOaid() { return false; }
    public boolean isCanUsePermissionRecordAudio() { return false; }
    public Location getLocation() { return null; }
    public String getDevOaid() { return null; }
    public String getAndroidId() { return null; }
    public List<PackageInfo> getInstalledPackages() { return null; }
}
