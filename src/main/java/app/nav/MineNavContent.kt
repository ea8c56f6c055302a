/*
 * Renders the guide screen for a navigation destination and turns its callbacks into navigation.
 * renderMineScreen reads the replay argument, obtains a MineViewModel from the current
 * ViewModelStoreOwner through MineViewModelFactory, and passes its UI state to GuideScreen. Each
 * of the three callbacks goes through popOrHomeThen. With replay it pops the back stack; otherwise
 * it navigates home and removes the guide route. The first callback also marks the guide done and
 * clears the splash flag beforehand, and the third then opens the mine tab.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder

import app.core.AppContainer
import app.guide.GuideScreen
import app.guide.MineUiState
import app.guide.MineViewModel

class MineNavContent(
    private val container: AppContainer,
    private val controller: NavHostController,
    private val splashFlag: MutableState<Boolean>
) {
    /**
     * The mine tab is opened only after the pop or home navigation has been issued, as the onDone
     * step.
     */
    private fun navigateMineOrPop(controller: NavHostController, replay: Boolean) {
        popOrHomeThen(replay, controller) { navigateToMine(controller) }
    }

    private fun navigateToMine(controller: NavHostController) {
        navigateTab(controller, "mine")
    }

    private fun onConfirmLogin(
        container: AppContainer,
        splashFlag: MutableState<Boolean>,
        replay: Boolean,
        controller: NavHostController
    ) {
        // Both flags are written before the navigation call, so they already hold their new values
        // when navigation starts.
        container.storage.guideDone = true
        splashFlag.value = false
        popOrHomeThen(replay, controller)
    }

    private fun onCancelClick(replay: Boolean, controller: NavHostController) {
        popOrHomeThen(replay, controller)
    }

    // Replay goes back to the previous screen; otherwise home replaces the guide
    private fun popOrHomeThen(replay: Boolean, controller: NavHostController, onDone: () -> Unit = { }) {
        if (replay) {
            controller.popBackStack()
        } else {
            controller.navigate("home") { popUpToGuide(this) }
        }
        // onDone runs after either branch; the default is a no-op, so only the mine-tab path adds
        // a follow-up step.
        onDone()
    }

    private fun popUpToGuide(navigate: NavOptionsBuilder) {
        // Because inclusive is set, the guide entry itself is popped as well, so going back from
        // home does not return to it.
        navigate.popUpTo("guide?replay={replay}") { setInclusive(this) }
    }

    private fun setInclusive(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }


    @Composable
    fun AnimatedContentScope.renderMineScreen(entry: NavBackStackEntry) {
        // A null arguments bundle or a missing key both read as false, so replay is true only when
        // it is passed explicitly.
        val replay = entry.arguments?.getBoolean("replay") == true
        // This resolves what the default viewModel() overload would use: the current store owner,
        // plus its default extras when it provides them, otherwise empty extras.
        val owner: ViewModelStoreOwner =
            requireNotNull(LocalViewModelStoreOwner.current) {
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            }
        val defaultViewModelCreationExtras: CreationExtras =
            owner.let { if (it is HasDefaultViewModelProviderFactory) it.defaultViewModelCreationExtras else CreationExtras.Empty }
        // Creating a factory on every composition is harmless. viewModel asks it for an instance
        // only when the owner's store has no MineViewModel yet, so the replay value from the first
        // composition sticks.
        val factory = MineViewModelFactory(container, replay)
        val vm: MineViewModel = viewModel(
            MineViewModel::class,
            owner,
            null,
            factory,
            defaultViewModelCreationExtras
        )
        val uiState: MineUiState = vm.uiState
        GuideScreen(
            uiState, {
                onConfirmLogin(container, splashFlag, replay, controller)
            }, {
                onCancelClick(replay, controller)
            }, {
                navigateMineOrPop(controller, replay)
            })
    }
}
