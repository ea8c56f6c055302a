/*
 * Holds the UI config as Compose state, starting from the cached client config JSON, or the
 * default when that yields no config, until setUi replaces it.
 */
package session

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.model.AppUiConfig
import app.model.ClientConfig

/**
 * 当前界面配置；启动时取缓存的客户端配置，拉到新配置后由 [setUi] 替换。
 */
class CacheStore(storage: AdSession) {
    private var config by mutableStateOf(ClientConfig.parseJson(storage.getClientConfigJson())?.ui ?: AppUiConfig.defaultConfig)

    fun current(): AppUiConfig = config

    fun setUi(ui: AppUiConfig) {
        config = ui
    }
}
