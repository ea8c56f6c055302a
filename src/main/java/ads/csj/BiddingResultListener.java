package ads.csj;

/**
 * Receives the result of a bid for an ad placement.
 */
public interface BiddingResultListener {
    /**
    * 竞价胜出回调
    * @param price 价格
    * */
    public void win(Double price);

    /**
     * 竞价失败回调
     * @param price 价格
     * @param adnId 胜出的 Adn Id
     * @param adId 胜出的 Adn 的广告 Id
     * */
    public void loss(Double price , String adnId, String adId);
}
