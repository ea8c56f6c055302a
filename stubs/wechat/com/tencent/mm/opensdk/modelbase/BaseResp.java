// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): base of every response WeChat returns.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    /**
     * The real SDK defines more codes, such as ERR_COMM = -1.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
