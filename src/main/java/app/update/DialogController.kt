/*
 * Drives an update dialog: it holds the prompt state for the UI, downloads the package, checks it
 * and opens the system installer. showPrompt sets or replaces the prompt, and startDownload runs
 * the download and install on an IO coroutine. Each step writes its phase and a user-facing notice
 * back into the prompt flow. The downloaded file is kept in apkFile, so a retry after granting the
 * install permission skips the network. Replacing or dismissing the prompt clears that file.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import app.model.AppVersion
import app.model.DownloadState
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads an update package and hands it to the system installer. */
class DialogController(context: Context) {

    /**
     * Only the application context is kept, so a controller that outlives a screen does not hold
     * an Activity.
     */
    private val context = context.applicationContext

    /**
     * The read timeout limits each wait for data, not the whole download, so a slow but steady
     * transfer can take longer than 60 seconds.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * SupervisorJob keeps one failed download from cancelling the scope, so later launches still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var downloadJob: Job? = null

    /**
     * A null value means no dialog is shown.
     */
    private val _prompt = MutableStateFlow<UpdatePrompt?>(null)
    val prompt = _prompt.asStateFlow()

    /** The downloaded APK, reused by the next download attempt instead of fetching it again. */
    private var apkFile: File? = null

    /**
     * The same versionCode keeps the running download and its phase. It can only raise force to
     * true and never lower it. A new version cancels the job and drops the cached file.
     */
    fun showPrompt(version: AppVersion, force: Boolean) {
        val current = _prompt.value
        if (current != null && current.version.versionCode == version.versionCode) {
            if (force && !current.force) _prompt.value = current.copy(force = true)
            return
        }
        downloadJob?.cancel()
        apkFile = null
        _prompt.value = UpdatePrompt(version = version, force = force)
    }

    /** Downloads the package unless one is already at hand, then hands it to the system installer. */
    fun startDownload() {
        // With no prompt, there is nothing to download for.
        val current = _prompt.value ?: return
        if (downloadJob?.isActive == true) return
        // A zero-length file counts as absent and is fetched again.
        val resumable = apkFile?.takeIf { it.length() > 0 }
        _prompt.value = current.copy(phase = DownloadState.DOWNLOADING, notice = null)
        downloadJob = scope.launch {
            val file = resumable ?: try {
                downloadApk(current.version)
            } catch (error: Exception) {
                // After a cancel, the prompt belongs to cancelDownload or showPrompt, so the
                // failure is not written over it.
                if (!isActive) return@launch
                _prompt.value = current.copy(phase = DownloadState.FAILED, notice = errorMessage(error))
                return@launch
            }
            if (!isActive) return@launch
            // The file is kept so that tapping continue after granting the permission goes
            // straight to launchInstall.
            apkFile = file
            try {
                launchInstall(file, current)
            } catch (error: Throwable) {
                _prompt.value = current.copy(phase = DownloadState.FAILED, notice = errorMessage(error))
            }
        }
    }

    /**
     * Hands the downloaded package to the system installer, or asks for the
     * "install unknown apps" permission first when it is missing.
     */
    private fun launchInstall(file: File, current: UpdatePrompt) {
        val packageManager = context.packageManager
        if (!packageManager.canRequestPackageInstalls()) {
            _prompt.value = current.copy(
                phase = DownloadState.PERMISSION,
                notice = "还需在系统设置里允许本应用「安装未知应用」，打开后返回再点「继续安装」",
            )
            openUnknownSourcesSettings()
            return
        }

        // The authority is the package name plus ".fileprovider". The read-URI grant lets the
        // installer open the file without direct file access.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // startActivity throws when no activity handles the intent, and that case becomes FAILED.
        val opened = runCatching { context.startActivity(intent) }.isSuccess
        _prompt.value = if (opened) {
            current.copy(phase = DownloadState.INSTALLING, notice = "已打开系统安装界面，请按提示完成安装")
        } else {
            current.copy(phase = DownloadState.FAILED, notice = "没有找到可用的系统安装程序")
        }
    }

    /** Optional updates can be dismissed; forced ones cannot. */
    fun cancelDownload() {
        // A forced prompt ignores the call, so its download keeps running.
        if (_prompt.value?.force == true) return
        downloadJob?.cancel()
        apkFile = null
        _prompt.value = null
    }

    private fun downloadApk(version: AppVersion): File {
        val url = version.url.trim()
        // A blank URL fails before any network call.
        if (url.isEmpty()) throw UpdateException("后台还没有配置安装包地址")

        val request = try {
            // This blocking call is fine because it runs on the IO dispatcher.
            httpClient.newCall(Request.Builder().url(url).build()).execute()
        } catch (error: IOException) {
            throw UpdateException("下载失败，请检查网络后重试")
        }

        // The response is closed on every exit, including the thrown ones.
        request.use {
            if (!it.isSuccessful) throw UpdateException("下载失败（HTTP ${it.code}）")
            val body = it.body ?: throw UpdateException("下载失败：安装包内容为空")

            val dir = File(context.cacheDir, "updates").apply { mkdirs() }
            // The name is keyed by versionCode, so a retry of the same version overwrites the
            // earlier file.
            val target = File(dir, "ad-${version.versionCode}.apk")
            try {
                body.byteStream().use { input ->
                    target.outputStream().use { output -> input.copyTo(output) }
                }
            } catch (error: IOException) {
                target.delete()
                throw UpdateException("下载中断，请重试")
            }

            if (target.length() <= 0L) {
                target.delete()
                throw UpdateException("下载失败：安装包为空文件")
            }

            // Verify the SHA-256 only when a 64-character hash is given.
            val expected = version.fileHash?.trim()?.takeIf { hash -> hash.length == 64 }
            // The check ignores case, so an uppercase hash still matches the lowercase hex.
            if (expected != null && !sha256Hex(target).equals(expected, ignoreCase = true)) {
                target.delete()
                throw UpdateException("安装包校验不通过，已丢弃，请重试")
            }
            return target
        }
    }

    /** Streams the file and returns its lowercase hex SHA-256. */
    private fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                // At end of stream, read returns -1.
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each of the 32 bytes becomes two hex digits, with -1 as "ff", giving the 64 characters
        // the hash check expects.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun openUnknownSourcesSettings() {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
            .setData(Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A failure is ignored, because the prompt already shows the PERMISSION notice.
        runCatching { context.startActivity(intent) }
    }

    /**
     * Only UpdateException messages reach the user; any other error shows the generic text.
     */
    private fun errorMessage(error: Throwable): String = when (error) {
        is UpdateException -> error.message ?: "更新失败，请稍后重试"
        else -> "更新失败，请稍后重试"
    }
}
