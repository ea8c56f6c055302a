// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.models;

/** Result of a bidding round that the host passes to each adapter. */
public class WMBidResult {
    public boolean isWin;
    public String winEcpm;
    public String lossEcpm;
    public LoseReason loseReason;
    public int adn;
    public int bidType;
    public Flag isShow;
    public Flag isClick;
    public String adUserName;
    public String adTitle;

    /** The bid type as the given network numbers it; the stand-in keeps one numbering. */
    public static int getBidType(int network, int bidType) { return bidType; }

    public enum LoseReason { LOW_FLOOR_PRICE, OTHER, BID_FAIL, CACHE_EXPIRED, TIMEOUT, NO_FILL, FILTER_PRODUCT }

    public enum Flag {
        NO(0), YES(1);
        private final int value;
        Flag(int value) { this.value = value; }
        public int getValue() { return value; }
    }
}
