// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): base of every request the app sends.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
