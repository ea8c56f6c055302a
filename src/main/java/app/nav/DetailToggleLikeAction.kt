/*
 * Wraps ArticleViewModel.toggleLike as a no-argument callback object.
 */
package app.nav

import app.article.ArticleViewModel

internal class DetailToggleLikeAction(private val viewModel: ArticleViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleLike()
}
