/*
 * Renders one feedback ticket: a loading, not-found or error state, or else a scrolling list with
 * the ticket header, its message timeline and a reply composer, plus a full-screen image viewer.
 * The screen owns the draft text, up to three uploaded image URLs, an uploading flag and the
 * viewer target, while the caller owns loading, sending and errors through FeedbackDetailState.
 * Images go from the system picker to onUploadShot, and the returned URLs join the pending list.
 * Send hands the trimmed text and the pending URLs to onSend, and a later increase in
 * state.sentTick clears the draft.
 */
package app.feedback

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import app.model.FeedbackMessage
import app.model.FeedbackTicketDetail
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ButtonVariant
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import app.ui.components.StateChip
import app.ui.components.AppTextArea
import app.ui.components.BannerStyle
import app.ui.components.NoticeBar
import app.ui.components.pageWidth
import app.ui.components.tappable
import dates.DateFormats
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import kotlinx.coroutines.launch
import config.AppInfo

/**
 * 反馈详情页。
 *
 * 结构：
 *   · 顶部 AppNavBar + 返回按钮
 *   · LazyColumn 单容器：
 *     1) head      —— 工单卡（分类 / 状态徽标 / 提交时间 / 刷新按钮）
 *     2) messages  —— 消息时间线（员工 start + 用户 end；图片附件可预览）
 *     3) composer  —— 补充说明卡（留言框 + 状态提示 + 字数 + 选图按钮 + 发送按钮）
 *
 * 反馈允许 0-3 张图，页面级维护一组待发送图片。
 */
@Composable
fun FeedbackDetailScreen(
    state: FeedbackDetailState,
    onSend: (content: String, images: List<String>) -> Unit,
    onUploadShot: suspend (uri: Uri) -> String?,
    onConsumeSendError: () -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onSent: () -> Unit = onBack,
    onNewFeedback: () -> Unit = {}
) {
    val colors = AppTheme.colors
    val messageHolder = LocalAppMessage.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // Draft text and pending image URLs use rememberSaveable so they survive activity recreation;
    // the uploading flag and viewer target below use plain remember and reset.
    val draftContent = rememberSaveable { mutableStateOf("") }
    val pendingImages = rememberSaveable { mutableStateOf<List<String>>(emptyList()) }
    val uploading = remember { mutableStateOf(false) }
    // Holds the message whose images are open in the viewer and the tapped index within
    // message.images; null means the viewer is closed.
    val viewerOpenIndex = remember { mutableStateOf<Pair<FeedbackMessage, Int>?>(null) }
    // Highest sentTick already acted on, so each tick value clears the draft at most once.
    val lastSentTickConsumed = remember { mutableIntStateOf(0) }

    // 发送失败一次性提示；sentTick 增大时清空草稿与待发送图片。
    LaunchedEffect(state.sendError) {
        state.sendError?.let {
            messageHolder.show(it)
            onConsumeSendError()
        }
    }
    LaunchedEffect(state.sentTick) {
        // A null tick counts as 0. With 2 already consumed, a tick of 3 clears the draft and
        // images and records 3; a repeated 3 does nothing.
        val tick = state.sentTick ?: 0
        if (tick > lastSentTickConsumed.intValue) {
            lastSentTickConsumed.intValue = tick
            draftContent.value = ""
            pendingImages.value = emptyList()
        }
    }

    val pickLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Allows only one upload at a time and no picks once three images are pending, matching
        // the enabled rule on the picker button.
        if (pendingImages.value.size >= 3 || uploading.value) return@rememberLauncherForActivityResult
        uploading.value = true
        scope.launch {
            val resolved = onUploadShot(uri)
            if (resolved != null) {
                // take(3) caps the list again after the suspend call; two pending plus one
                // resolved gives three.
                pendingImages.value = (pendingImages.value + resolved).take(3)
            } else {
                messageHolder.show("图片上传失败")
            }
            // Reset on both success and failure so the picker button becomes usable again.
            uploading.value = false
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        AppNavBar(title = "反馈详情", onBackClick = onBack)

        val detail = state.detail
        // Branch order matters: loading wins even when a detail is already present, and the 130003
        // case must be tested before the general null-detail error.
        when {
            state.loading -> {
                Column(
                    Modifier
                        .pageWidth()
                        .padding(
                            horizontal = AppTheme.spacing.padX,
                            vertical = AppTheme.spacing.contentTop
                        )
                ) {
                    LoadingState()
                }
            }
            // 130003：工单不存在，只给「返回列表」，不给「重试」。
            detail == null && state.errorCode == 130003 -> {
                EmptyState(
                    title = "工单不存在",
                    message = state.error ?: "它可能已被删除，回到列表看看其它工单",
                    icon = AppIcons.XCircle,
                    actionLabel = "返回列表",
                    onAction = onBack,
                    modifier = Modifier.fillMaxSize()
                )
            }
            detail == null -> {
                ErrorState(
                    modifier = Modifier.fillMaxSize(),
                    message = state.error ?: "工单没取到",
                    onRetry = onRetry
                )
            }
            else -> {
                // weight(1f) gives the list the height left below the nav bar inside the column.
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .weight(1f)
                        .pageWidth(),
                    contentPadding = PaddingValues(
                        start = AppTheme.spacing.padX,
                        top = AppTheme.spacing.contentTop,
                        end = AppTheme.spacing.padX,
                        bottom = AppDimens.pageBottom
                    ),
                    verticalArrangement = Arrangement.spacedBy(AppDimens.spaceMd)
                ) {
                    item(key = "head") {
                        TicketHead(ticket = detail, onRefresh = onRetry)
                    }
                    itemsIndexed(
                        detail.messages,
                        key = { index, m -> "msg-${m.id}-$index" }
                    ) { _, msg ->
                        MessageBubble(
                            message = msg,
                            onImageClick = { idx -> viewerOpenIndex.value = msg to idx }
                        )
                    }
                    item(key = "composer") {
                        // A closed ticket takes no more replies; it only offers a new feedback.
                        if (detail.isClosed) {
                            NoticeBar(text = "工单已关闭，无法继续追加。有新问题请提交新的反馈。", style = BannerStyle.Muted)
                            Spacer(Modifier.height(16.dp))
                            AppButton(text = "提交新反馈", onClick = onNewFeedback, modifier = Modifier.fillMaxWidth())
                            return@item
                        }
                        Composer(
                            text = draftContent.value,
                            images = pendingImages.value,
                            uploading = uploading.value,
                            sending = state.sending,
                            onTextChange = { draftContent.value = it.take(500) },
                            onPickImage = {
                                pickLauncher.launch(
                                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                                )
                            },
                            onRemoveImage = { url ->
                                pendingImages.value = pendingImages.value.filterNot { it == url }
                            },
                            onSend = {
                                val content = draftContent.value.trim()
                                if (content.isNotBlank() && !state.sending && !uploading.value) {
                                    onSend(content, pendingImages.value)
                                    // Called right after onSend without waiting for a result; with
                                    // the default argument the screen navigates back at once.
                                    onSent()
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    // 图片大图查看：多图时可左右滑动，点击任意位置关闭。
    viewerOpenIndex.value?.let { (msg, startIndex) ->
        val images = msg.images
        val pagerState = rememberPagerState(
            initialPage = startIndex.coerceIn(0, (images.size - 1).coerceAtLeast(0)),
            pageCount = { images.size }
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.94f))
                .tappable(indication = null) { viewerOpenIndex.value = null },
            contentAlignment = Alignment.TopStart
        ) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { pageIndex ->
                MediaImage(
                    url = images[pageIndex],
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(AppDimens.spaceMd),
                    contentScale = ContentScale.Fit
                )
            }
            if (images.size > 1) {
                // The counter is 1-based, for example "2 / 3" on the second of three images, and
                // is hidden for a single image.
                Text(
                    text = "${pagerState.currentPage + 1} / ${images.size}",
                    color = Color.White,
                    style = AppTheme.typography.overline,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = AppDimens.pageBottom)
                )
            }
        }
    }
}

@Composable
private fun ImageFallback(modifier: Modifier = Modifier) {
    val colors = AppTheme.colors
    Box(
        modifier = modifier.background(colors.surfaceVariant),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = AppIcons.Image,
            contentDescription = null,
            modifier = Modifier.size(26.dp),
            tint = colors.textSecondary
        )
    }
}

@Composable
private fun MediaImage(url: String, modifier: Modifier, contentScale: ContentScale) {
    // When resolveUrl yields null the placeholder box is drawn instead, and no image request is
    // made.
    val resolved = AppInfo.resolveUrl(url) ?: run {
        ImageFallback(modifier = modifier)
        return
    }
    AsyncImage(
        model = resolved,
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale
    )
}

@Composable
private fun TicketHead(ticket: FeedbackTicketDetail, onRefresh: () -> Unit) {
    // The refresh button reuses the caller's retry callback to reload the ticket.
    AppCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = ticket.categoryName,
                style = AppTheme.typography.h2,
                color = AppTheme.colors.textPrimary
            )
            StateChip(
                text = ticket.statusLabel,
                tone = toTone(ticket.status)
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            text = "工单 #${ticket.id} · ${DateFormats.formatTimestamp(ticket.createdAt)} 提交",
            style = AppTheme.typography.overline,
            color = AppTheme.colors.textSecondary
        )
        Spacer(Modifier.height(12.dp))
        AppButton(
            text = "刷新进度",
            onClick = onRefresh,
            variant = ButtonVariant.Text
        )
    }
}

@Composable
private fun MessageBubble(message: FeedbackMessage, onImageClick: (Int) -> Unit) {
    val colors = AppTheme.colors
    // 先作者后时间。
    val author = if (message.isStaff) message.authorLabel else "我"
    val timestamp = DateFormats.formatTimestamp(message.createdAt)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.isStaff) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .background(
                    if (message.isStaff) colors.accentSoftBackground else colors.surface,
                    RoundedCornerShape(16.dp)
                )
                .border(1.dp, colors.border, RoundedCornerShape(16.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "$author · $timestamp",
                style = AppTheme.typography.overline,
                color = colors.textSecondary
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = message.body,
                style = AppTheme.typography.bodyCopy,
                color = colors.textPrimary
            )
            if (message.images.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Only the first three images get thumbnails; the index passed up is the
                    // position in message.images, which the viewer uses as its start page.
                    message.images.take(3).forEachIndexed { index, url ->
                        MessageThumb(url = url, onClick = { onImageClick(index) })
                    }
                }
            }
        }
    }
}

@Composable
private fun MessageThumb(url: String, onClick: () -> Unit) {
    // The URL is resolved here as well, so thumbnails load the same address that MediaImage uses
    // in the viewer.
    val painter = rememberAsyncImagePainter(AppInfo.resolveUrl(url))
    val previewMode = LocalInspectionMode.current
    // 预览模式 / 加载失败时退回行内图标 + "反馈截图"文字。
    if (previewMode || painter.state is AsyncImagePainter.State.Error) {
        Row(
            modifier = Modifier.tappable(onClick = onClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                imageVector = AppIcons.Image,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = AppTheme.colors.textSecondary
            )
            Text(
                text = "反馈截图",
                style = AppTheme.typography.body,
                color = AppTheme.colors.textPrimary
            )
        }
    } else {
        Image(
            painter = painter,
            contentDescription = "反馈截图",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(88.dp)
                .clip(RoundedCornerShape(10.dp))
                .tappable(onClick = onClick)
        )
    }
}

@Composable
private fun Composer(
    text: String,
    images: List<String>,
    uploading: Boolean,
    sending: Boolean,
    onTextChange: (String) -> Unit,
    onPickImage: () -> Unit,
    onRemoveImage: (String) -> Unit,
    onSend: () -> Unit
) {
    val colors = AppTheme.colors
    // Blank means whitespace-only text can't be sent; the 500 limit repeats the cap applied in
    // onTextChange.
    val canSend = text.isNotBlank() && text.length <= 500 && !sending && !uploading
    AppCard {
        Text(
            text = "补充说明",
            color = colors.textPrimary,
            style = AppTheme.typography.h3
        )
        Spacer(Modifier.height(14.dp))
        Text(
            text = "继续留言",
            style = AppTheme.typography.body,
            color = colors.textPrimary
        )
        Spacer(Modifier.height(10.dp))
        // Editing is disabled only while sending, so text can still change during an image upload.
        AppTextArea(
            value = text,
            onValueChange = onTextChange,
            placeholder = "",
            enabled = !sending,
            minLines = 5,
            maxLines = 8
        )
        Spacer(Modifier.height(8.dp))
        // 左侧状态提示，右侧字数。
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "补充后工单会重新进入待处理状态",
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.overline,
                color = colors.textSecondary
            )
            Text(
                text = "${text.length}/500",
                style = AppTheme.typography.overline,
                color = colors.textSecondary
            )
        }
        Spacer(Modifier.height(16.dp))
        Text(
            text = "添加截图（可选，最多 3 张）",
            style = AppTheme.typography.body,
            color = colors.textPrimary
        )
        Spacer(Modifier.height(10.dp))
        // 未达 3 张且不在上传 / 发送中时才允许选图。
        AppBlockButton(
            text = if (uploading) "上传中…" else "选择图片",
            onClick = onPickImage,
            variant = ButtonVariant.Outline,
            enabled = !uploading && !sending && images.size < 3
        )
        if (images.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Removal filters by URL, so two identical pending URLs would both be removed by
                // one tap.
                images.forEach { url ->
                    PendingAttachment(url = url, onRemove = { onRemoveImage(url) })
                }
            }
        }
        Spacer(Modifier.height(20.dp))
        AppBlockButton(
            text = if (sending) "发送中…" else "发送补充说明",
            onClick = onSend,
            enabled = canSend
        )
    }
}

/**
 * 待发送附件缩略图 + 右上角移除按钮。
 */
@Composable
private fun PendingAttachment(url: String, onRemove: () -> Unit) {
    val colors = AppTheme.colors
    Box(
        modifier = Modifier
            .size(64.dp)
            .background(colors.surfaceVariant, RoundedCornerShape(AppDimens.radiusLg)),
        contentAlignment = Alignment.Center
    ) {
        // The image fills the 64dp box, and the remove button is drawn on top at the top-end
        // corner.
        MediaImage(
            url = url,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // 右上角移除按钮。
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(2.dp)
                .size(20.dp)
                .background(colors.overlay, RoundedCornerShape(AppDimens.radiusSm))
                .tappable(onClick = onRemove),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = AppIcons.Close,
                contentDescription = "移除",
                tint = colors.onBrand,
                modifier = Modifier.size(12.dp)
            )
        }
    }
}
