// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import android.location.Location;

import java.util.List;

/** Privacy switches an app may override; every permission is refused by default. */
public abstract class KsCustomController {
    public boolean canReadLocation() { return false; }
    public boolean canUsePhoneState() { return false; }
    public boolean canUseOaid() { return false; }
    public boolean canReadInstalledPackages() { return false; }
    public boolean canUseNetworkState() { return false; }
    public boolean canUseMacAddress() { return false; }
    public boolean canUseStoragePermission() { return false; }
    public String getOaid() { return null; }
    public String getAndroidId() { return null; }
    public List<String> getInstalledPackages() { return null; }
    public Location getLocation() { return null; }
}
