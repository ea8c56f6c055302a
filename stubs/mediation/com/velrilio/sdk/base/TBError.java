// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.base;

/** Error templates the adapters copy and extend. */
public class TBError {
    public static final TBError ERROR_ADN_INIT = new TBError(600100, "渠道初始化失败");
    public static final TBError ERROR_ADN_LOAD = new TBError(600200, "渠道加载失败");
    public static final TBError ERROR_ADN_NOT_READY = new TBError(600300, "渠道广告未就绪");
    public static final TBError ERROR_ADN_SHOW = new TBError(600400, "渠道展示失败");
    public static final TBError ERROR_SHOW_REPEAT = new TBError(600500, "广告重复展示");

    private final int errorCode;
    private String message;
    private int internalCode;
    private String internalMsg;

    public TBError(int errorCode, String message) { this.errorCode = errorCode; this.message = message; }

    public TBError copy() { return new TBError(errorCode, message); }
    public int getErrorCode() { return errorCode; }
    public String getExtraErrorCode() { return internalCode == 0 ? "" : String.valueOf(internalCode); }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getInternalCode() { return internalCode; }
    public void setInternalCode(int internalCode) { this.internalCode = internalCode; }
    public void setInternalMsg(String internalMsg) { this.internalMsg = internalMsg; }
}
