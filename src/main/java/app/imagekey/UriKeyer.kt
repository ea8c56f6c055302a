/*
 * Builds Coil cache keys for Uri data: android.resource URIs get a hyphen and a
 * current-configuration signature appended, while other URIs key on their string alone.
 */
package app.imagekey

import android.net.Uri
import coil.key.Keyer
import coil.request.Options

/**
 * Uri 的缓存键策略。
 * - android.resource URI：追加当前配置签名
 * - 其余 URI：直接用 URI 自身
 */
class UriKeyer : Keyer<Uri> {
    override fun key(data: Uri, options: Options): String {
        if (data.scheme == "android.resource") {
            return "$data-${ConfigSignature.fromConfiguration(options.context.resources.configuration)}"
        }
        return "$data"
    }
}
