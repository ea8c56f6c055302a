package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.profile.ProfileEditLayout
import app.profile.ProfileViewModel

/**
 * Composable screen object for the account binding route; call it with the route's animation scope
 * and back stack entry.
 */
class BindAccountScreen(
    private val navController: NavHostController,
    private val container: AppContainer,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The view model is scoped to the "home" entry so it is shared with that screen
        val parentEntry = remember(entry) { navController.getBackStackEntry("home") }
        // getBackStackEntry throws if "home" is not on the back stack, so this route must be
        // pushed above it.
        val vm = viewModel<ProfileViewModel>(
            viewModelStoreOwner = parentEntry,
            factory = ProfileViewModelFactory(container),
            extras = parentEntry?.defaultViewModelCreationExtras ?: CreationExtras.Empty,
        )
        // Read once per recomposition; the layout redraws from whatever vm.state holds now.
        val ui = vm.state
        ProfileEditLayout(
            state = ui,
            onNicknameChange = remember(vm) { vm::updateNickname },
            onSaveNickname = remember(vm) { vm::saveNickname },
            onUploadAvatarBytes = remember(vm) { vm::uploadAvatarBytes },
            onAvatarPickFailed = remember(vm) { vm::onAvatarPickFailed },
            onBindPhoneClick = { navController.navigate("bindPhone") },
            onBindWechatClick = { navController.navigate("bindWechat") },
            onGoIdentity = { navController.navigate("identity") },
            onConsumeMessage = remember(vm) { vm::clearMessage },
            onDismissSuccessDialog = { vm.clearMessage(); navController.popBackStack() },
            onReload = remember(vm) { vm::silentRefresh },
            onMessageTransient = remember(vm) { vm::clearMessage },
            onResetAvatar = remember(vm) { vm::resetAvatar },
        )
    }
}
