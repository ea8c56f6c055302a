/*
 * Stages of the update package's download and install flow.
 */
package app.model

/** 更新包的下载与安装阶段。 */
enum class DownloadState {
    READY,
    DOWNLOADING,
    INSTALLING,
    PERMISSION,
    FAILED,
}
