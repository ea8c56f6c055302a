/*
 * Drives the article screen by publishing a new ArticleState copy after each step of loading,
 * claiming the read reward and liking. Loading starts on construction: the entry detail and ad
 * config are fetched in parallel, then entries from the same category are fetched after the detail
 * is shown. Reward claims and like toggles each set a busy flag first, so a repeat tap while a
 * request runs is ignored, and clear it on success or failure. Errors become user messages that
 * the screen removes through clearMessage.
 */
package app.article

import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.model.AdArea
import app.model.AdConfig
import app.model.EncyclopediaEntry
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ArticleViewModel(
    private val container: AppContainer,
    private val articleId: String
) : ViewModel() {
    /**
     * Compose observes this state; only this class replaces it, always with a copy, so fields not
     * named in a copy call keep their prior values.
     */
    var state by mutableStateOf(ArticleState())
        private set

    init {
        load()
    }

    fun clearMessage() {
        state = state.copy(message = null)
    }

    /**
     * Runs the callback at once on the caller's thread, with no state change.
     */
    fun continueWith(onDone: () -> Unit) {
        onDone()
    }

    fun load() {
        // Earlier detail, related list and reward are kept, so a reload keeps the old article on
        // screen while loading is true.
        state = state.copy(loading = true, error = null, notFound = false)
        viewModelScope.launch {
            val detailDeferred = async { container.encyclopediaRepository.fetchEntry(articleId) }
            val adDeferred = async { container.adsApi.fetchAdConfig() }

            // Both requests already run concurrently; awaiting the detail first doesn't delay the
            // ad request.
            val detailResult = detailDeferred.await()
            val adResult = adDeferred.await()
            // The ad config result is not used further.
            (adResult as? Result.Ok)?.value ?: AdConfig.EMPTY

            when (detailResult) {
                is Result.Err -> {
                    // An error code of 30000 also marks the entry as not found, separately from
                    // the readable error text.
                    state = state.copy(
                        loading = false,
                        error = ErrorMessages.toMessage(detailResult.error),
                        notFound = detailResult.error.code == 30000
                    )
                }
                is Result.Ok -> {
                    val detail = detailResult.value
                    state = state.copy(
                        loading = false,
                        detail = detail,
                        readReward = detail.readReward,
                        nativeAd = AdArea.AdAreaEmpty,
                        interstitialSlot = null
                    )
                    // Related entries load after the detail is published, so the article shows
                    // without waiting for them; the state is read after they arrive, so a read
                    // claim settled meanwhile is kept.
                    val related = loadRelated(detail.entry)
                    state = state.copy(related = related)
                }
            }
        }
    }

    // Only reads the current native ad; nothing is rendered into [host].
    fun showNative(@Suppress("UNUSED_PARAMETER") host: ViewGroup) {
        state.nativeAd
    }

    fun claimReadReward() {
        val reward = state.readReward
        val token = reward.readToken ?: return
        // Skips when there is no usable token, the reward can't be claimed, or a claim is already
        // running, so one tap sends at most one request.
        if (!reward.canClaim() || token.isBlank() || state.readClaiming) return
        state = state.copy(readClaiming = true)
        viewModelScope.launch {
            when (val result = container.encyclopediaRepository.claimRead(articleId, token)) {
                is Result.Ok -> {
                    val claim = result.value
                    // No message when the claim is granted and tryAddCredit accepts it; otherwise
                    // a granted claim gets one notice and an ungranted one another, and the reward
                    // is marked claimed in every success case.
                    val message = if (claim.granted && container.coinFeedback.tryAddCredit("阅读奖励", claim.amount)) null
                        else if (claim.granted) "阅读奖励已发放" else "奖励发放中，稍后到账"
                    state = state.copy(
                        readReward = reward.copy(claimed = true),
                        readClaiming = false,
                        message = message
                    )
                }
                is Result.Err -> state = state.copy(
                    readClaiming = false,
                    message = ErrorMessages.toMessage(result.error)
                )
            }
        }
    }

    fun toggleLike() {
        val detail = state.detail ?: return
        if (state.liking) return
        // When the entry is already liked, only the current like status is fetched; either call's
        // count and liked flag replace the local ones.
        val like = !detail.liked
        state = state.copy(liking = true)
        viewModelScope.launch {
            when (val result = if (like) {
                container.encyclopediaRepository.likeEntry(articleId)
            } else {
                container.encyclopediaRepository.fetchLikeStatus(articleId)
            }) {
                is Result.Ok -> {
                    val status = result.value
                    // Applies the result to the detail captured before the request, not to any
                    // detail loaded since.
                    val nextEntry = detail.entry.copy(likeCount = status.likeCount)
                    state = state.copy(
                        liking = false,
                        detail = detail.copy(entry = nextEntry, liked = status.liked)
                    )
                }
                is Result.Err -> state = state.copy(
                    liking = false,
                    message = ErrorMessages.toMessage(result.error)
                )
            }
        }
    }

    private suspend fun loadRelated(entry: EncyclopediaEntry): List<EncyclopediaEntry> {
        // An entry without a category gets no related list and sends no request.
        val categoryId = entry.categoryId ?: return emptyList()
        // Asks for four entries so that three remain after dropping the current one; four results
        // including this article give three, and four without it are cut to three.
        return when (val result = container.encyclopediaRepository.searchEntries(pageSize = 4, categoryId = categoryId)) {
            is Result.Ok -> result.value?.items
                ?.filter { it.id != entry.id }
                ?.take(3)
                ?: emptyList()
            is Result.Err -> emptyList()
        }
    }

    companion object
}
