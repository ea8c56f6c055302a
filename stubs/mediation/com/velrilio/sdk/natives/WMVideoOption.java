// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.natives;

public class WMVideoOption {
    public boolean needCoverImage = true, needProgressBar = true, enableDetailPage = true, enableUserControl = true;

    public boolean isNeedCoverImage() { return needCoverImage; }
    public boolean isNeedProgressBar() { return needProgressBar; }
    public boolean isEnableDetailPage() { return enableDetailPage; }
    public boolean isEnableUserControl() { return enableUserControl; }
}
