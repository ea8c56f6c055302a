/*
 * Draws the startup screen from a StartupState: a welcome header, a progress bar while loading,
 * pending agreements, and, once startup is idle with a splash slot, a Skip button and a
 * full-screen FrameLayout container for a splash ad. After the slot's delay the container is
 * handed to the caller through onShowSplash. Both that effect and the Skip tap end in one guarded
 * handler that calls onSplashShown and then onReady. Messages are consumed as they arrive. The
 * error and blocked-account states are composed after the main Box, so they draw over it, and an
 * open legal document replaces the whole screen until it is closed.
 */
package app.splash

import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.model.AdSlotPicker
import app.model.LegalDocument
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppButton
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ButtonSize
import app.ui.components.ButtonVariant
import app.ui.components.LocalAppMessage
import app.ui.components.ScrollColumn
import app.ui.legal.LegalDocumentScreen
import app.ui.legal.StartupAgreements
import app.locals.AppLocals
import kotlinx.coroutines.delay
import com.talterix.ad.R

// region Shared Compose helpers
@Composable
private fun StartupProgress(modifier: Modifier = Modifier) {
    // The bar is a fixed 88×3dp and takes no progress value, so it runs as an indeterminate
    // indicator; the caller decides when it appears by composing it only while loading.
    val colors = AppTheme.colors
    LinearProgressIndicator(
        modifier = modifier.width(88.dp).height(3.dp),
        color = colors.accent,
        trackColor = colors.onAccent
    )
}
// endregion

// region Startup flow
@Composable
fun SplashScreen(
    state: StartupState,
    onAgree: () -> Unit,
    onExitApp: () -> Unit,
    onShowSplash: suspend (FrameLayout) -> Unit,
    onSplashShown: () -> Unit,
    onReady: () -> Unit,
    onRetry: () -> Unit,
    onConsumeMessage: () -> Unit,
) {
    val colors = AppTheme.colors
    val spacing = AppTheme.spacing
    // The app_name string resource is passed as the default to getSiteNameOrDefault; the result is
    // used both in the nav bar title and as the logo's content description.
    val platformName = state.platform.getSiteNameOrDefault(stringResource(R.string.app_name))
    val splashSlot = state.splashSlot
    val hasStartupActivity = splashSlot != null
    // A slot alone is not enough; the splash is shown only once startup is idle.
    val showSplash = hasStartupActivity && state.isIdle
    val messageState = LocalAppMessage.current
    val debugMode = AppLocals.LocalDebugMode.current
    // Only the AndroidView factory assigns this, and nothing shown clears it, so after the
    // container leaves composition it still refers to the last view created.
    var layoutHolder by remember { mutableStateOf<FrameLayout?>(null) }
    // Remembered rather than saved, so it resets only if SplashScreen itself leaves composition
    // and returns.
    var handled by remember { mutableStateOf(false) }
    // StartupAgreements' onRead sets it, and the document screen's close callback clears it.
    var legalDoc by remember { mutableStateOf<LegalDocument?>(null) }
    // Runs at most once per composition: the remembered flag makes the Skip tap and the ad
    // effect's completion share one path, so onSplashShown and onReady fire a single time even if
    // both happen.
    fun handleAgree() {
        if (handled) return
        handled = true
        // onSplashShown is called before onReady on every path, including the no-slot path where
        // nothing was shown.
        onSplashShown()
        onReady()
    }
    // Keyed on the message, so each new message is handled once; it is shown only in debug mode
    // but always consumed, so it does not stay in state.
    LaunchedEffect(state.message) {
        state.message?.let {
            if (debugMode) messageState.show(it)
            onConsumeMessage()
        }
    }
    // While a legal document is open it replaces the whole screen; closing it clears legalDoc and
    // the splash content composes again.
    if (legalDoc != null) {
        // The early return also drops the splash LaunchedEffect declared further down, so a
        // pending delay is cancelled while a document is open. When the document closes, the
        // effect starts over with the full delay. The message effect above is declared before the
        // return and keeps running.
        LegalDocumentScreen(legalDoc!!) { legalDoc = null }
        return
    }
    Box(
        modifier = Modifier.fillMaxSize().background(colors.background),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Back on the nav bar exits the app rather than navigating within it.
            AppNavBar(
                title = "欢迎来到" + platformName,
                onBackClick = onExitApp
            )
            ScrollColumn(Modifier.padding(horizontal = spacing.padX, vertical = 0.dp)) {
                Image(
                    painter = painterResource(R.drawable.splash_logo),
                    contentDescription = platformName,
                    modifier = Modifier.size(96.dp)
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "让每一天，\n都有一点收获。",
                    color = colors.textPrimary,
                    style = AppTheme.typography.headline,
                )
                Spacer(Modifier.height(24.dp))
                Text(
                    text = "清楚的任务，轻松的日常。",
                    color = colors.textSecondary,
                    style = AppTheme.typography.readBody,
                )
                Spacer(Modifier.height(14.dp))
                if (state.loading) StartupProgress()
                // Agreements are offered only when no force update, ban or startup error is
                // pending, so they never appear beside a blocking state.
                if (state.forceUpdate == null && !state.banned && state.startupError == null && state.pendingAgreements.isNotEmpty()) {
                    // Agreeing goes straight to the caller's onAgree, not through handleAgree, so
                    // it neither sets the handled flag nor calls onSplashShown or onReady.
                    StartupAgreements(
                        documents = state.documents,
                        pending = state.pendingAgreements,
                        onAgree = onAgree,
                        onRead = { legalDoc = it }
                    )
                }
            }
        }
        // The Skip button and ad container exist only while a slot is present and startup is idle,
        // matching the conditions the ad effect checks.
        if (showSplash) {
            // Skip ends the splash early, without waiting for the slot delay. If the effect later
            // reaches handleAgree, the flag makes that call return at once.
            AppButton(
                text = "跳过",
                onClick = { handleAgree() },
                variant = ButtonVariant.Outline,
                modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(20.dp)
            )
            // The factory runs each time the view enters composition and stores the new container.
            // Because that container is an effect key, storing it restarts the splash effect with
            // this holder.
            AndroidView(
                factory = { ctx -> FrameLayout(ctx).also { layoutHolder = it } },
                modifier = Modifier.fillMaxSize()
            )
        }
    }
    // Shows the splash ad in the container after the slot's delay, then continues startup.
    LaunchedEffect(splashSlot?.code, state.isIdle, layoutHolder) {
        // Only an idle startup may show the splash or move on; while loading or after an error the
        // effect does nothing and reruns when isIdle changes.
        if (!state.isIdle) return@LaunchedEffect
        // With no splash slot there is nothing to show, so startup continues at once through the
        // same guarded path.
        val slot = splashSlot ?: return@LaunchedEffect handleAgree()
        // The container is set by the AndroidView factory after the first composition; until then
        // the effect exits, and because layoutHolder is a key it restarts once the view exists.
        val holder = layoutHolder ?: return@LaunchedEffect
        // Waiting here is cancelled if the slot code, idle state or container changes, so a stale
        // wait never shows an ad or continues startup.
        delay(AdSlotPicker.getDelayMillis(slot))
        // onShowSplash suspends, so startup continues only after it returns. If it throws or the
        // effect is cancelled during the call, this path never reaches handleAgree.
        onShowSplash(holder)
        handleAgree()
    }
    when {
        // The error screen applies only when not banned, so a ban wins even if an error is also
        // set. Both branches fill the screen with the background colour and are composed after the
        // Box, so they cover the splash content.
        state.startupError != null && !state.banned -> {
            Column(
                modifier = Modifier.fillMaxSize().background(colors.background).padding(spacing.padX),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = state.startupError,
                    color = colors.textSecondary,
                    style = AppTheme.typography.bodyCopy,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(AppDimens.spaceSm))
                // Retry is disabled while loading so a second request cannot start before the
                // first finishes.
                AppButton(text = "重试", onClick = onRetry, enabled = !state.loading)
            }
        }

        // Retry here reuses onRetry, but unlike the error screen's button it stays enabled while
        // loading.
        state.banned -> AccountBlockedState(onRetry = onRetry)
    }
}

/**
 * Full-screen blocked-account state with a retry action; it keeps no state of its own.
 */
@Composable
private fun AccountBlockedState(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    val spacing = AppTheme.spacing
    // The caller's modifier is applied first, then fillMaxSize and background, so the state always
    // covers the whole available area.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(AppDimens.iconSize)
                .background(colors.surface, RoundedCornerShape(AppDimens.radiusMd)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = AppIcons.Alert,
                contentDescription = null,
                tint = colors.accent,
                modifier = Modifier.size(32.dp)
            )
        }
        Spacer(Modifier.height(AppDimens.spaceLg))
        // Limited to one line with an ellipsis, so a long title is cut off rather than wrapped.
        Text(
            text = "账号已被封禁",
            color = colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.h2.copy(fontWeight = FontWeight.SemiBold)
        )
        Spacer(Modifier.height(AppDimens.spaceMd))
        Text(
            text = "金豆与报名记录都会保留，请联系客服处理后再试",
            color = colors.textTertiary,
            modifier = Modifier.padding(horizontal = spacing.padX),
            style = AppTheme.typography.bodyCopy,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )
        Spacer(Modifier.height(AppDimens.spaceSm))
        AppButton(text = "重试", onClick = onRetry, variant = ButtonVariant.Outline, size = ButtonSize.Md)
    }
}
// endregion
