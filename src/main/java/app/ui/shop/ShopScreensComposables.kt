/*
 * Holds composable lambdas: slot content for Coil's SubcomposeAsyncImage loading and error states,
 * and a lazy-list item for an empty redemption history.
 */
package app.ui.shop

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.components.EmptyState
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/**
 * The loading and error slots both show ForwardSpacer, so a failed load looks the same as one
 * still in progress.
 */
private val lambda1: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
    {
        ForwardSpacer()
    }


private val lambda2: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) =
    {
        ForwardSpacer()
    }


/**
 * The same pairing, with AddressesContentPreview shared by both states.
 */
private val lambda3: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
    {
        AddressesContentPreview()
    }


private val lambda4: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) =
    {
        AddressesContentPreview()
    }


/**
 * Emitted as a single lazy-list item that shows EmptyState with a title and a hint to browse the
 * shop.
 */
private val lambda5: @Composable (LazyItemScope.() -> Unit) =
    {
        EmptyState(
            title = "还没有兑换记录",
            description = "去商城看看有什么可以兑换的",
        )
    }
