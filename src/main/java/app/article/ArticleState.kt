/*
 * Holds one immutable snapshot of the article screen: load progress and errors, the loaded detail,
 * ad slots, read-reward and like flags, related entries and a one-shot message.
 */
package app.article

import app.model.AdArea
import app.model.AdSlot
import app.model.EncyclopediaDetail
import app.model.EncyclopediaEntry
import app.model.ReadReward

data class ArticleState(
    val loading: Boolean = true,
    val detail: EncyclopediaDetail? = null,
    val error: String? = null,
    val notFound: Boolean = false,
    val nativeAd: AdArea = AdArea.AdAreaEmpty,
    val readReward: ReadReward = ReadReward.EMPTY,
    val readClaiming: Boolean = false,
    val interstitialSlot: AdSlot? = null,
    val related: List<EncyclopediaEntry> = emptyList(),
    val liking: Boolean = false,
    val message: String? = null
)
