// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk). WeChat is not on this host: the stand-in
// reports WeChat as installed, answers a sign-in request at once with a generated code by starting the
// app's <package>.wxapi.WXEntryActivity (as WeChat does), and hands that answer to the handler given to
// handleIntent. Other requests are accepted and not answered.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.util.UUID;

public final class WXAPIFactory {
    private static final String EXTRA_CODE = "stub_wx_auth_code";
    private static final String EXTRA_STATE = "stub_wx_auth_state";

    private WXAPIFactory() {
    }

    /**
     * Ignores appId and checkSignature, unlike the real SDK; sendReq needs registerApp.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubApi(context.getApplicationContext());
    }

    private static final class StubApi implements IWXAPI {
        private final Context context;
        private String appId;

        StubApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null && !appId.isEmpty();
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (appId == null || appId.isEmpty()) return false;
            if (req instanceof SendAuth.Req) {
                Intent answer = new Intent()
                        .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtra(EXTRA_CODE, "stub-" + UUID.randomUUID().toString().replace("-", ""))
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_CODE)) return false;
            SendAuth.Resp resp = new SendAuth.Resp();
            // Always ERR_OK, though real WeChat may report cancel or denial.
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
