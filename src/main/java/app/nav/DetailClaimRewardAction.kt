/*
 * Wraps ArticleViewModel.claimReadReward as a no-argument callback object.
 */
package app.nav

import app.article.ArticleViewModel

internal class DetailClaimRewardAction(private val viewModel: ArticleViewModel) : () -> Unit {
    override fun invoke() = viewModel.claimReadReward()
}
