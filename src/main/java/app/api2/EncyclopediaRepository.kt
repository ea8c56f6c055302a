/*
 * Wraps the encyclopedia endpoints of ApiClient. Each suspend method builds a path, sometimes with
 * query parameters or a JSON body, and makes one request. It then maps the returned JSON into a
 * model inside callSafely, which yields the caller's Result. No state is shared beyond the
 * injected client, so calls may come in any order.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.core.Result
import app.model.EncyclopediaCategory
import app.model.EncyclopediaDetail
import app.model.EncyclopediaEntry
import app.model.LikeResult
import app.model.Page
import app.model.ReadClaimResult
import org.json.JSONObject

/**
 * 百科相关接口：分类、条目检索、详情、推荐、点赞与阅读申领。
 */
class EncyclopediaRepository(private val api: ApiClient) {
    /**
     * 获取全部分类
     */
    suspend fun fetchCategories(): Result<List<EncyclopediaCategory>> = callSafely {
        // Each element of the returned array is mapped by EncyclopediaCategory.fromJson, keeping
        // the array's order.
        api.getArray("/app/encyclopedia/categories").map { EncyclopediaCategory.fromJson(it) }
    }

    /**
     * 提交阅读令牌，申领条目的阅读结果
     */
    suspend fun claimRead(entryId: String, readToken: String): Result<ReadClaimResult> = callSafely {
        // The token travels in the body under read_token, while the entry id goes into the path.
        val body = JSONObject().put("read_token", readToken)
        val json = api.postJson("/app/encyclopedia/$entryId/read-claim", body)
        ReadClaimResult.fromJson(json)
    }

    /**
     * 根据关键词/分类检索条目
     */
    suspend fun searchEntries(
        page: Int = 1,
        pageSize: Int = 20,
        query: String? = null,
        categoryId: String? = null
    ): Result<Page<EncyclopediaEntry>> = callSafely {
        // Paging values are turned into strings, so page 2 with the default size sends "2" and
        // "20". query and categoryId are put into the map even when null.
        val json = api.getJson(
            "/app/encyclopedia",
            mapOf(
                "page" to page.toString(),
                "page_size" to pageSize.toString(),
                "q" to query,
                "category_id" to categoryId
            )
        )
        Page.fromJson(json) { EncyclopediaEntry.fromJson(it) }
    }

    /**
     * 查看条目详情
     */
    suspend fun fetchEntry(id: String): Result<EncyclopediaDetail> = callSafely {
        val json = api.getJson("/app/encyclopedia/$id")
        EncyclopediaDetail.fromJson(json)
    }

    /**
     * 对条目点赞
     */
    suspend fun likeEntry(id: String): Result<LikeResult> = callSafely {
        val json = api.postJson("/app/encyclopedia/$id/like", JSONObject())
        LikeResult.parse(json)
    }

    /**
     * 获取推荐条目
     */
    suspend fun fetchRecommendations(): Result<Page<EncyclopediaEntry>> = callSafely {
        val json = api.getJson("/app/encyclopedia/recommendations")
        Page.fromJson(json) { EncyclopediaEntry.fromJson(it) }
    }

    /**
     * 撤回条目点赞
     */
    suspend fun fetchLikeStatus(id: String): Result<LikeResult> = callSafely {
        // Sends DELETE to the same like path that likeEntry POSTs to. A response that is not a
        // JSONObject reaches LikeResult.parse as null.
        LikeResult.parse(api.delete("/app/encyclopedia/$id/like") as? JSONObject)
    }
}
