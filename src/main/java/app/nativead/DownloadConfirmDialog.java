package app.nativead;

import android.app.Activity;
import android.app.AlertDialog;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;

/**
 * 下载确认弹窗：GDT 下载类广告在开始下载前请用户确认，结果交回 SDK 的回调。
 */
public class DownloadConfirmDialog {

    public final AlertDialog dialog;

    public DownloadConfirmDialog(Activity activity, String confirmInfo, DownloadConfirmCallBack callback) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("下载确认")
                .setMessage(confirmInfo)
                .setPositiveButton("立即下载", (d, which) -> callback.onConfirm())
                .setNegativeButton("取消", (d, which) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .create();
    }

    /**
     * The scene flag marks a download the user started from the ad itself; the dialog then must be
     * answered with a button and cannot be dismissed by back or an outside tap.
     */
    public void applySceneFlag() {
        // Also blocks back-key cancel, so onCancel then comes only from the cancel button.
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }
}
