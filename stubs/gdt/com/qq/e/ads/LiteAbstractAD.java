// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.ads;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.LoadAdParams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Common part of the full-screen and splash stand-in ads: price, request id, validity. */
public abstract class LiteAbstractAD {
    private final Map<String, Object> extraInfo = new HashMap<>();
    protected boolean loaded, shown;

    protected LiteAbstractAD() { extraInfo.put("request_id", UUID.randomUUID().toString()); }

    public Map<String, Object> getExtraInfo() { return extraInfo; }
    public boolean isValid() { return loaded && !shown; }
    /**
     * Fixed at 100 here; the real SDK reports the loaded ad's price.
     */
    public int getECPM() { return 100; }
    public void setBidECPM(int price) { }
    public void setLoadAdParams(LoadAdParams params) { }
    public void setDownloadConfirmListener(DownloadConfirmListener listener) { }
    public void sendWinNotification(Map<String, Object> info) { }
    public void sendLossNotification(Map<String, Object> info) { }
}
