// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.models;

public class BidPrice {
    private final String price;
    private final String cachePrice;

    public BidPrice(String price) { this(price, null, null); }

    public BidPrice(String price, Object extra, String cachePrice) {
        this.price = price;
        this.cachePrice = cachePrice;
    }

    @Override
    public String toString() { return "BidPrice{" + price + (cachePrice == null ? "" : ", cache=" + cachePrice) + "}"; }
}
