/*
 * Wraps ArticleViewModel.load as a no-argument callback object.
 */
package app.nav

import app.article.ArticleViewModel

internal class DetailLoadAction(private val viewModel: ArticleViewModel) : () -> Unit {
    override fun invoke() = viewModel.load()
}
