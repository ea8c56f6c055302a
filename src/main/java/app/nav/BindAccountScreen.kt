/*
 * Acts as a navigation destination's content, since its invoke has the (AnimatedContentScope,
 * NavBackStackEntry) signature. It gets a ProfileViewModel, reads its state and renders
 * ProfileEditScreen. Edits, saves, avatar results, messages, refresh and retry go to view model
 * methods, while three options navigate to the bindPhone, bindWechat and identity routes.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.profile.ProfileEditScreen
import app.profile.ProfileViewModel

class BindAccountScreen(
    private val navController: NavHostController,
    private val container: AppContainer,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The view model is scoped to the "home" entry so it is shared with that screen; without
        // "home" on the back stack it falls back to this route's own entry.
        val parentEntry = remember(entry) { runCatching { navController.getBackStackEntry("home") }.getOrNull() ?: entry }
        val vm = viewModel<ProfileViewModel>(
            viewModelStoreOwner = parentEntry,
            factory = ProfileViewModelFactory(container),
            extras = parentEntry?.defaultViewModelCreationExtras ?: CreationExtras.Empty,
        )
        val ui = vm.getState()
        ProfileEditScreen(
            state = ui,
            onNicknameChange = remember(vm) { vm::updateNickname },
            onSaveNickname = remember(vm) { vm::saveProfile },
            onAvatarPicked = remember(vm) { vm::setAvatarPreview },
            onAvatarPickFailed = remember(vm) { vm::setImageReadError },
            onOpenBindPhone = { navController.navigate("bindPhone") },
            onOpenWechatBind = { navController.navigate("bindWechat") },
            onOpenRealName = { navController.navigate("identity") },
            onConsumeMessage = remember(vm) { vm::clearError },
            onBack = { vm.clearSaved(); navController.popBackStack() },
            onSilentRefresh = remember(vm) { vm::refreshAfterPhoneChange },
            onRetry = remember(vm) { vm::loadProfile },
        )
    }
}
