// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api.model;

/** Why an ad lost the auction, reported back to the network. */
public class AdExposureFailedReason {
    public int isClick, isShow, winEcpm;
    public String adnName, adUserName, adTitle;

    public void setIsClick(int isClick) { this.isClick = isClick; }
    public void setIsShow(int isShow) { this.isShow = isShow; }
    public void setWinEcpm(int winEcpm) { this.winEcpm = winEcpm; }
    public void setAdnName(String adnName) { this.adnName = adnName; }
    public void setAdUserName(String adUserName) { this.adUserName = adUserName; }
    public void setAdTitle(String adTitle) { this.adTitle = adTitle; }
}
