/*
 * Passes the ViewGroup it receives to ArticleViewModel.showNative on each call, as a one-argument
 * callback object.
 */
package app.nav

import android.view.ViewGroup
import app.article.ArticleViewModel

internal class DetailShowNativeAction(private val viewModel: ArticleViewModel) : (ViewGroup) -> Unit {
    override fun invoke(holder: ViewGroup) = viewModel.showNative(holder)
}
