// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.models;

/** Outcome of the last bidding round, as the host hands it to an adapter. */
public class BidInfo {
    public String winner, eCpm, bidType, exposureStatus, clickStatus, failReason, secondPrice, bidTime, requestId;

    public String getWinner() { return winner; }
    public String getECpm() { return eCpm; }
    public String getBidType() { return bidType; }
    public String getExposureStatus() { return exposureStatus; }
    public String getClickStatus() { return clickStatus; }
    public String getFailReason() { return failReason; }
    public String getSecondPrice() { return secondPrice; }
    public String getBidTime() { return bidTime; }
    public String getRequestId() { return requestId; }

    @Override
    public String toString() { return "BidInfo{winner=" + winner + ", eCpm=" + eCpm + "}"; }
}
