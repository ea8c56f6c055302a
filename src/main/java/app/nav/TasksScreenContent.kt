/*
 * Shows the tasks tab as a TabScaffold with NavTab.Task selected, wrapping a main menu whose
 * callbacks navigate with the NavHostController. A SignInViewModel comes from a factory that holds
 * the AppContainer. Tab selection and navigation events go to navigateToTab and onNavEvent. The
 * menu is a remembered composable lambda that receives the scaffold's inner padding and can skip
 * itself. Trace start and end calls run only while tracing is active and are always paired.
 */
package app.nav

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.ui.components.NavTab
import app.ui.components.TabScaffold
import app.ui.task.SignInViewModel
import java.net.URLEncoder

class TasksScreenContent(
  private val navController: NavHostController,
  private val container: AppContainer,
  private val tabs: Set<NavTab>,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    composer: Composer,
    `$changed`: Int,
  ) {
    if (isTraceInProgress()) {
      traceEventStart(1331699474, `$changed`, -1, "com.ad.app.nav.AppNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:389)")
    }
    // The factory is used only when the current ViewModelStoreOwner does not yet hold a
    // SignInViewModel.
    val vm: SignInViewModel = viewModel(factory = app.nav.TasksScreenContent.TasksViewModelFactory(container))
    TabScaffold(
      selected = NavTab.Task,
      onSelect = { tab -> navigateToTab(navController, tabRoute(tab)) },
      onNavEvent = { request -> onNavEvent(navController, request) },
      content = rememberComposableLambda(-1330543602, true, lambda@{ innerPadding: PaddingValues, composer: Composer, changed: Int ->
        val `$dirty`: Int
        // When the caller's bits for innerPadding are zero, composer.changed decides the value: 4
        // if the padding differs from the last composition, 2 if it does not.
        if (changed and 6 == 0) {
          `$dirty` = changed or if (composer.changed(innerPadding)) 4 else 2
        } else {
          `$dirty` = changed
        }
        // Example: changed 0 with unchanged padding gives dirty 2, and 2 and 19 is 2, not 18, so
        // the body runs.
        if (`$dirty` and 19 == 18 && composer.skipping) {
          composer.skipToGroupEnd()
          // Returning before traceEventStart keeps every trace start matched by the end further
          // down.
          return@lambda
        }
        if (isTraceInProgress()) {
          traceEventStart(-1330543602, `$dirty`, -1, "com.ad.app.nav.AppNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:405)")
        }
        // Modules are remembered by tabs only, so vm.loggedIn is read once for each tabs value.
        // The points route takes postTabId from the current entry, using 0 if it is missing or not
        // an integer. The url and the title are encoded so that each stays a single route segment.
        ProfileLikeMainMenu(
          modifier = Modifier.padding(innerPadding),
          onOpenPoints = {
            val posttabId = navController.currentBackStackEntry?.arguments?.getString("postTabId")?.toIntOrNull()
            navController.navigate("usePoints?postTabId=${posttabId ?: 0}")
          },
          onOpenFeedback = { navController.navigate(Routes.FeedbackNew) },
          modules = remember(tabs) { buildMainMenuModules(tabs, vm.loggedIn) },
          onOpenMenu = { menuItem ->
            navController.navigate("landing/${menuItem.code}?postTabId=${null ?: 0}")
          },
          onOpenUrl = { url, title ->
            navController.navigate("webview/${URLEncoder.encode(url, "UTF-8")}/${Uri.encode(title)}")
          },
          composer = composer,
          `$changed` = 0,
        )
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      }, composer, 54),
      composer = composer,
      `$changed` = 24582,
      `$default` = 8,
    )
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }

  class TasksViewModelFactory(
    private val container: AppContainer,
  ) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
      // Builds a SignInViewModel for any requested modelClass.
      return SignInViewModel(container) as T
    }
  }
}
