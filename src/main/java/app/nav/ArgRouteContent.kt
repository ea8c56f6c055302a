/*
 * Renders the message detail screen for a back-stack entry. It reads the entry's "id" argument,
 * and its back action pops the controller's back stack.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ui.messages.MessageDetailRoute

/**
 * 带参数路由的内容渲染器
 */
class ArgRouteContent(private val controller: NavHostController) {
    @Composable
    fun renderContent(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // A missing arguments bundle or a missing "id" key gives an empty string rather than null.
        val id = entry.arguments?.getString("id").orEmpty()

        MessageDetailRoute(
            messageId = id,
            onBack = { popBack(controller) }
        )
    }

    private fun popBack(controller: NavHostController) {
        controller.popBackStack()
    }
}
