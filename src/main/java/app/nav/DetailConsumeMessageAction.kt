/*
 * Wraps ArticleViewModel.clearMessage as a no-argument callback object.
 */
package app.nav

import app.article.ArticleViewModel

internal class DetailConsumeMessageAction(private val viewModel: ArticleViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearMessage()
}
