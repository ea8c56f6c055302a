// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): opens a WeChat business page (merchant transfer confirm).
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXOpenBusinessView {
    private WXOpenBusinessView() {
    }

    public static class Req extends BaseReq {
        public String businessType;
        public String query;
    }
}
