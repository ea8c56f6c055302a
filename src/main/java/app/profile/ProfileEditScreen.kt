/*
 * Renders a profile editing page from a read-only state object and reports every user action
 * through callbacks; it shows a loading indicator, a full-page error with retry, or the edit form.
 * The form lets the user pick an avatar image, which is read on a background dispatcher and passed
 * up as bytes. It also lets the user edit the nickname and save, and three change flags control
 * both the save button and the status line. Effects handle the side work: a refresh when the
 * screen first enters composition, another on each later resume, navigating back once saved
 * becomes true, and showing each error once before asking the caller to clear it.
 */
package app.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import coil.compose.AsyncImage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.ui.components.AppAvatar
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.AppListContainer
import app.ui.components.AppListRow
import app.ui.components.AppNavBar
import app.ui.components.AppTextField
import app.ui.components.ErrorState
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import app.ui.components.SectionLabel
import app.ui.components.tappable
import app.ui.components.pageWidth

import app.theme.AppDimens
import app.theme.AppTheme
/**
 * Callers own all state: this composable reads it and only calls back, so every visible change
 * must come through a new ProfileEditState.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun ProfileEditScreen(
    state: ProfileEditState,
    onNicknameChange: (String) -> Unit,
    onSaveNickname: () -> Unit,
    onAvatarPicked: (ByteArray) -> Unit,
    onAvatarPickFailed: () -> Unit,
    onOpenBindPhone: () -> Unit,
    onOpenWechatBind: () -> Unit,
    onOpenRealName: () -> Unit = {},
    onConsumeMessage: () -> Unit,
    onBack: () -> Unit,
    onSilentRefresh: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    onDone: () -> Unit = {}
) {
    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recomposition.
    LaunchedEffect(Unit) { onSilentRefresh() }
    // The effect restarts whenever saved changes; the guard stops the initial false value from
    // navigating.
    LaunchedEffect(state.saved) { if (state.saved) onBack() }

    val messageHost = LocalAppMessage.current
    // Keyed on the error text, so the same message set twice in a row is shown only once unless
    // the caller clears it in between; onConsumeMessage runs after show returns.
    LaunchedEffect(state.error) {
        val message = state.error ?: return@LaunchedEffect
        messageHost.show(message)
        onConsumeMessage()
    }

    // rememberSaveable keeps this flag across recreation, so after a rotation the resume that
    // follows triggers a refresh instead of being skipped again.
    val resumeSkipState = rememberSaveable(key = null, init = { mutableStateOf(true) })
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner gets a fresh observer and onDispose removes the old one,
    // which stops duplicate refresh calls.
    DisposableEffect(lifecycleOwner) {
        // 首次 ON_RESUME 跳过，之后每次回到前台静默刷新
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Adding an observer to an already resumed lifecycle delivers ON_RESUME at once,
                // and the LaunchedEffect above has already refreshed, so the first event is
                // dropped; for example, open, leave and return gives one skipped resume and one
                // refresh.
                if (resumeSkipState.value) {
                    resumeSkipState.value = false
                } else {
                    onSilentRefresh()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A null uri means the picker was dismissed without a choice, and neither callback fires.
    val picker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        // The load runs in the composition's scope, so leaving the screen cancels an unfinished
        // load before any callback fires.
        scope.launch {
            // Reading the image on Dispatchers.IO keeps file access off the main thread; the
            // result callbacks then run back on the scope's dispatcher.
            val bytes = withContext(Dispatchers.IO) {
                AvatarImageLoader.loadThumbnail(context, uri)
            }
            // A null result from the loader is the failure signal for the caller.
            if (bytes == null) onAvatarPickFailed() else onAvatarPicked(bytes)
        }
    }
    // ImageOnly limits the system picker to images; this same lambda is the click action of the
    // avatar tile.
    val launchPicker: () -> Unit = {
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    // imePadding shrinks the page while the keyboard is open, so the scrolling form can bring the
    // nickname field above it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppNavBar("个人资料", onBackClick = onBack)
        // Loading is checked first, so it hides both the error page and the form.
        if (state.loading) {
            Column(
                modifier = Modifier.padding(
                    horizontal = AppTheme.spacing.padX,
                    vertical = AppDimens.spaceLg
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) { LoadingState() }
        } else if (state.loadError != null && state.savedNickname.isEmpty()) {
            // The full-page error appears only while no nickname has been loaded yet; if
            // savedNickname is known, the form stays on screen despite the load error.
            ErrorState(message = state.loadError, onRetry = onRetry, modifier = Modifier.fillMaxSize())
        } else {
            // pageWidth comes before verticalScroll, so scrolling happens inside the width limit
            // and the padding scrolls with the content.
            Column(
                modifier = Modifier
                    .pageWidth()
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = AppTheme.spacing.padX)
                    .padding(top = AppTheme.spacing.contentTop, bottom = AppDimens.pageBottom),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                AppCard {
                    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(
                            modifier = Modifier
                                .size(80.dp)
                                .tappable(onClick = launchPicker)
                                .semantics { contentDescription = "更换头像" },
                            contentAlignment = Alignment.TopStart
                        ) {
                            // A picked but unsaved image takes precedence over both the remote
                            // avatar and a pending reset, and AsyncImage gets the raw bytes as its
                            // model.
                            val pending = state.pendingAvatarJpeg
                            if (pending != null) {
                                AsyncImage(
                                    model = pending,
                                    contentDescription = "待保存头像",
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(RoundedCornerShape(24.dp)),
                                    contentScale = ContentScale.Crop
                                )
                            } else {
                                // While a reset is pending, the URL is withheld, so AppAvatar gets
                                // only the nickname.
                                AppAvatar(
                                    imageUrl = if (state.isResetAvatar) null else state.avatarUrl,
                                    size = 80.dp,
                                    name = state.nickname,
                                    cornerRadius = 24.dp
                                )
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                        Text("更换头像", style = AppTheme.typography.micro, color = AppTheme.colors.textPrimary)
                        Spacer(Modifier.height(16.dp))
                        // For example, userId 1024 with isGuest true gives "1024 · 游客账户".
                        Text("${state.userId} · ${if (state.isGuest) "游客账户" else "正式账户"}", style = AppTheme.typography.micro, color = AppTheme.colors.textSecondary)
                        Text("支持 JPG、PNG、WebP，自动压缩", style = AppTheme.typography.micro, color = AppTheme.colors.textSecondary)
                    }
                    Spacer(Modifier.height(24.dp))
                    AppTextField(
                        value = state.nickname,
                        onValueChange = onNicknameChange,
                        placeholder = "",
                        label = "昵称"
                    )
                    Spacer(Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(
                            "让朋友更容易认出你",
                            modifier = Modifier.weight(1f),
                            style = AppTheme.typography.micro,
                            color = AppTheme.colors.textSecondary
                        )
                        // length counts UTF-16 units, so "小明" shows 2/32 while one emoji can add
                        // 2; the counter does not limit input, and isNicknameValid decides
                        // validity.
                        Text("${state.nickname.length}/32", style = AppTheme.typography.micro, color = AppTheme.colors.textSecondary)
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Enabled only when the name is valid, no save is running, and at least one change
                // exists; an unchanged valid name with a pending avatar still enables saving.
                AppButton(
                    text = if (state.isSavingNickname) "保存中…" else "保存修改",
                    onClick = onSaveNickname,
                    enabled = state.isNicknameValid && !state.isSavingNickname &&
                        (state.isNicknameChanged || state.pendingAvatarJpeg != null || state.isResetAvatar)
                )
                // Uses the same three change flags as the button but ignores validity and saving,
                // so an invalid edit still reads as pending.
                Text(
                    text = if (!state.isNicknameChanged && state.pendingAvatarJpeg == null && !state.isResetAvatar) "资料已是最新" else "有待保存的修改",
                    style = AppTheme.typography.micro,
                    color = AppTheme.colors.textSecondary,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(28.dp))
                SectionLabel("账户信息")
                Spacer(Modifier.height(14.dp))
                AppListContainer {
                    // A null maskedPhone means no phone is bound, and the row then shows the
                    // binding prompt.
                    AppListRow(
                        label = "手机号",
                        subtitle = state.maskedPhone ?: "未绑定 · 绑定后保留所有积累",
                        icon = AppIcons.Phone,
                        onClick = onOpenBindPhone
                    )
                    AppListRow(
                        label = "微信收款",
                        subtitle = "管理收款账户",
                        icon = AppIcons.WeChat,
                        onClick = onOpenWechatBind
                    )
                    // Also keyed on maskedPhone: with no phone it asks for binding first,
                    // otherwise it shows displayName; the row stays clickable in both cases.
                    AppListRow(
                        label = "实名认证",
                        subtitle = if (state.maskedPhone == null) "请先绑定手机号" else state.displayName,
                        icon = AppIcons.Shield,
                        hideDivider = true,
                        onClick = onOpenRealName
                    )
                }
            }
        }
    }
}
