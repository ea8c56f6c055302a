/*
 * Shows one encyclopedia article and runs its timed read reward. The body text is split into
 * blocks by parseMarkdown and drawn in a LazyColumn, together with a header, a native ad line and
 * an optional related carousel. One LazyListState drives the scroll progress. That progress feeds
 * the bottom read bar, the thin top bar and the countdown effect, which claims the reward once per
 * read token after the stay time has run out and the reader has reached the end. All changes to
 * the article leave through callbacks, so the screen itself keeps only the scroll position, the
 * countdown and the auto-claim flag. Messages are shown first and consumed afterwards.
 */
package app.article

import android.content.Intent
import android.view.ViewGroup
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import kotlinx.coroutines.delay
import app.model.EncyclopediaEntry
import app.theme.AppColors
import app.theme.AppTheme
import app.ui.components.AppButton
import app.ui.components.AppIconButton
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.BannerStyle
import app.ui.components.ButtonSize
import app.ui.components.ButtonVariant
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.LoadingState
import app.ui.components.HouseAdItem
import app.ui.components.SectionHeader
import app.ui.components.StateChip
import app.ui.components.tappable
import app.ui.components.formatAmount
import app.ui.components.LocalAppMessage
import app.core.LocalContainer
import app.ui.components.pageWidth
import dates.DateFormats
import config.AppInfo
import app.theme.AppDimens

/**
 * Matches only a line that is an image and nothing else, because the pattern is anchored at both
 * ends. For example, "![图](a.png)" gives alt "图", while "see ![图](a.png)" does not match. Group 1
 * is the alt text. Group 2, the target, is not used by the parser.
 */
private val imagePattern = Regex("^!\\[(.*?)]\\((.*?)\\)$")

/**
 * The body area shows the first case that holds, in this order: loading, notFound, error, then
 * detail. So an article that is still loading shows the skeleton even if detail is already
 * present. When none of these hold, the body is left empty.
 */
@Composable
fun ArticleScreen(
    state: ArticleState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onClaimReadReward: () -> Unit,
    onShowNative: (ViewGroup) -> Unit,
    onOpenHouseAd: (HouseAdItem) -> Unit,
    onToggleLike: () -> Unit,
    onConsumeMessage: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenRelated: ((String) -> Unit)? = null
) {
    val colors = AppTheme.colors
    val context = LocalContext.current
    val messageHolder = LocalAppMessage.current
    // detail can be null, for example while loading, so every read from it below uses a safe call
    // or a null check.
    val detail = state.detail
    // This one state object is shared. The progress derivation reads it, and the LazyColumn writes
    // it, so any scroll is reflected in progress without any extra wiring.
    val listState = rememberLazyListState()
    // 阅读进度：按最后一个可见项在列表中的位置算，封顶 1.0
    val progress by remember { derivedStateOf { scrollProgress(listState) } }
    // 正文按 Markdown 轻量结构拆成块列表（标题/引用/插图/正文段落），每块单独成项
    val blocks = remember(detail?.body) { parseMarkdown(detail?.body.orEmpty()) }
    val reward = state.readReward

    // 倒计时随阅读凭证与可领状态复位；自动领取标记随阅读凭证复位，保证每个凭证只自动领取一次
    val countdown = remember(reward.readToken, reward.canClaim()) { mutableIntStateOf(reward.remainSec.coerceAtLeast(0)) }
    // This flag is keyed only on the read token, not on canClaim. Toggling canClaim therefore does
    // not re-arm it, and each token gets at most one automatic claim from this screen.
    val autoClaim = remember(reward.readToken) { mutableStateOf(false) }

    // 读完自动领取：倒计时逐秒递减，归零且已读到文末（进度 ≥ 98%）后触发一次领取
    val scrolledToEnd = progress >= 0.98f
    // This effect is keyed on the countdown value itself, so each run handles one step: it either
    // waits a second and decrements, or tries the claim. The decrement changes the key, which
    // cancels this run and starts the next one. It is also keyed on scrolledToEnd, so reaching the
    // end after the countdown has finished runs it again.
    LaunchedEffect(reward.readToken, reward.canClaim(), countdown.intValue, scrolledToEnd) {
        // While the reward cannot be claimed, the effect does nothing and the countdown is not
        // touched. When canClaim turns true again, the remember key changes and the countdown
        // restarts from remainSec.
        if (!reward.canClaim()) return@LaunchedEffect
        if (countdown.intValue <= 0) {
            // 倒计时结束后还需读到文末；进度变化会让本效应重跑，读到文末时即补发
            if (scrolledToEnd && !autoClaim.value) {
                // The flag is set before the callback runs. If the claim causes a recomposition
                // that restarts this effect, the second run already sees the flag and does not
                // claim again.
                autoClaim.value = true
                onClaimReadReward()
            }
        } else {
            // If a key changes during this wait, for example when scrolledToEnd flips, the run is
            // cancelled and the next run starts a fresh full second. The part of a second already
            // waited is lost.
            delay(1000L)
            // Writing the state changes one of the effect's keys. That change both ends this run
            // and schedules the next step.
            countdown.intValue -= 1
        }
    }

    // 进度条：计时阶段按已读秒数占停留时长推进；计时结束但未读到文末时改按滚动进度；
    // 不可领或无停留时长时为滚动进度
    val barProgress: Float = when {
        // While the countdown runs, the bar shows elapsed seconds over minStaySec. For example,
        // with minStaySec 30 and countdown 12, it shows 18 / 30 = 0.6. The minStaySec <= 0 check
        // also keeps the else branch from dividing by zero.
        !reward.canClaim() || reward.minStaySec <= 0 -> progress
        // Once the countdown is over but the end has not been reached, the bar goes back to scroll
        // progress instead of staying full. The else branch then covers the case where the
        // countdown has finished and the end is reached, and gives (minStaySec - 0) / minStaySec =
        // 1.
        countdown.intValue <= 0 && !scrolledToEnd -> progress
        else -> ((reward.minStaySec - countdown.intValue).toFloat() / reward.minStaySec).coerceIn(0f, 1f)
    }

    // System back goes to the same onBack as the nav bar icon. Nothing inside this screen
    // intercepts it.
    BackHandler(onBack = onBack)

    // onOpenRelated 为 null 时不渲染相关推荐，也没有"下一篇"
    Box(
        modifier
            .fillMaxSize()
            .background(colors.background)
    ) {
        // The column stacks the nav bar, the optional thin bar and the weighted body. The ReadBar
        // and the message effect sit outside it, in the enclosing Box, so they overlay the list.
        Column(Modifier.fillMaxSize()) {
            // 顶栏标题带上分类；分类为空时去掉尾部分隔符，只剩"百科"
            val barTitle = "百科 · ${detail?.entry?.categoryName.orEmpty()}".trimEnd(' ', '·')
            AppNavBar(
                title = barTitle,
                onBackClick = onBack,
                actions = {
                    // 调起系统分享，分享内容为标题
                    AppIconButton(AppIcons.Share, "分享", {
                        // The title is read when the button is tapped, not when the screen is
                        // composed, so it matches the detail shown at that moment.
                        val title = detail?.entry?.title.orEmpty()
                        // A blank title opens no chooser at all.
                        if (title.isNotBlank()) {
                            val send = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, title)
                            }
                            // If no activity can take the chooser, startActivity throws. The
                            // failure is logged here instead of crashing the screen.
                            runCatching {
                                context.startActivity(Intent.createChooser(send, "分享给好友"))
                            }.onFailure { Log.w("share", "拉不起系统分享", it) }
                        }
                    })
                }
            )

            // 细进度条（阅读奖励开启且可领时显示），宽度按 barProgress 推进
            if (reward.enabled && reward.canClaim()) {
                // The outer box is the divider-coloured track. The inner box takes the barProgress
                // fraction of its width, so 0.6 fills 60% of the track. barProgress is always
                // within 0 to 1.
                Box(Modifier.fillMaxWidth().height(2.dp).background(colors.divider)) {
                    Box(
                        Modifier
                            .fillMaxWidth(barProgress)
                            .height(2.dp)
                            .background(colors.accent)
                    )
                }
            }

            // weight(1f) gives the body all the height left over under the nav bar and the
            // optional thin bar.
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopCenter) {
                when {
                    state.loading -> Column(
                        // 加载骨架
                        Modifier.padding(horizontal = AppTheme.spacing.padX, vertical = AppDimens.spaceSm)
                    ) {
                        LoadingState()
                    }

                    // notFound is checked before error, so a missing entry shows the empty state
                    // even if an error is also set.
                    state.notFound -> EmptyState(
                        title = "内容不存在",
                        modifier = Modifier.fillMaxSize(),
                        message = "该条目可能已下架，去看看别的吧",
                        actionLabel = "返回",
                        onAction = onBack
                    )

                    state.error != null -> ErrorState(
                        message = state.error,
                        onRetry = onRetry,
                        modifier = Modifier.fillMaxSize()
                    )

                    // The 144dp bottom padding lets the last items scroll clear of the ReadBar
                    // overlay, which is drawn on top of the list.
                    detail != null -> LazyColumn(
                        // 正文限宽；底部留出阅读条浮层的空间
                        modifier = Modifier.pageWidth(AppDimens.maxContentWidth),
                        state = listState,
                        contentPadding = PaddingValues(
                            start = AppTheme.spacing.padX,
                            top = AppTheme.spacing.contentTop,
                            end = AppTheme.spacing.padX,
                            bottom = 144.dp
                        )
                    ) {
                        // Fixed keys keep the header, the ad line and the related rows stable as
                        // the block count changes.
                        item(key = "head") {
                            ReadHead(state, onToggleLike = onToggleLike)
                        }
                        // Body blocks have no key, so they are tracked by position. The font scale
                        // is read from the container inside each item, so every block uses the
                        // same current value.
                        items(blocks) { block ->
                            ReaderBlock(block, LocalContainer.current.storage.fontScale)
                        }
                        // The ad line always comes after the last body block, whether or not a
                        // related section follows it.
                        item(key = "native") {
                            NativeParagraphLine(state, onShowNative, onOpenHouseAd)
                        }
                        // The related section needs both a callback and at least one entry.
                        // Without a callback, the cards would have nowhere to navigate.
                        if (onOpenRelated != null && state.related.isNotEmpty()) {
                            item(key = "related-head") { SectionHeader("呼吸空间") }
                            item(key = "related-list") {
                                // Related cards are keyed by entry id, so reordering the related
                                // list moves cards rather than rebuilding them.
                                HorizontalCarousel(
                                    items = state.related,
                                    key = { it.id },
                                    content = { entry ->
                                        MiniIntroCard(
                                            entry = entry,
                                            onClick = { onOpenRelated(entry.id) }
                                        )
                                    },
                                    contentPadding = PaddingValues(horizontal = AppDimens.spaceLg)
                                )
                            }
                        }
                    }
                }
            }
        }

        // 底部阅读条：阅读进度 + 自动领取提示 + 下一篇，仅在正文已加载且无错误时显示
        if (detail != null && !state.loading && state.error == null) {
            // progress here is the raw scroll ratio, while the thin top bar uses barProgress. The
            // two can differ during the countdown.
            ReadBar(
                progress = progress,
                hint = when {
                    // The first case that holds wins. A claim in progress shows the checking hint
                    // even if claimed is already set. For example, with the reward enabled and
                    // claimable, not claiming, and a countdown of 5, the hint asks for 5 more
                    // seconds.
                    !reward.enabled -> null
                    state.readClaiming -> "正在核验阅读奖励"
                    reward.claimed -> "本篇奖励已处理"
                    !reward.canClaim() -> "当前暂无可领取的阅读奖励"
                    countdown.intValue > 0 -> "继续阅读 ${countdown.intValue} 秒，读完自动领取"
                    // 时长已够但还没读到文末
                    !scrolledToEnd -> "读完本篇后自动领取奖励"
                    else -> "阅读已达标，等待核验"
                },
                onNext = onOpenRelated?.let { open ->
                    state.related.firstOrNull()?.let { next -> { open(next.id) } }
                },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }

        // The effect is keyed on the message, so recomposition does not show it twice. Consuming
        // happens only after show returns, so the state still holds the message while it is
        // displayed.
        state.message?.let { message ->
            LaunchedEffect(message) {
                messageHolder.show(message)
                onConsumeMessage()
            }
        }
    }
}

/** 阅读进度：最后一个可见项的序号（从 1 计）占总项数的比例，无可见项时为 0 */
private fun scrollProgress(state: LazyListState): Float {
    // The ratio counts every lazy item, including the header, the ad line and the related rows,
    // not just body blocks. For example, with 10 items and the last visible index 6, progress is 7
    // / 10 = 0.7.
    val layoutInfo = state.layoutInfo
    // totalItemsCount counts the header, the blocks, the ad line and the related rows, as laid out
    // by the LazyColumn.
    val total = layoutInfo.totalItemsCount
    // Before the first layout, or when the list is empty, progress is 0 rather than NaN.
    if (total == 0) return 0f
    val last = layoutInfo.visibleItemsInfo.lastOrNull() ?: return 0f
    // Reaching 1.0 only requires the last item to be partly visible, not fully scrolled into view.
    return ((last.index + 1).toFloat() / total).coerceIn(0f, 1f)
}

/**
 * 按行首特征把正文 Markdown 轻量解析成结构块（标题 / 引用块 / 插图占位 / 正文段落），
 * 每行去首尾空白，空行忽略
 */
fun parseMarkdown(body: String): List<ReaderBlock> {
    // Splitting is done on '\n' only. A trailing '\r' from CRLF text is removed by the trim that
    // follows.
    return body.split('\n')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .map { line ->
            // 整行是图片语法时作插图占位，alt 为空时用"示意图"
            imagePattern.find(line)?.let { match ->
                ReaderBlock.Image(match.groupValues[1].ifBlank { "示意图" })
            } ?: when {
                // Headings of every level map to the same block type. trimStart('#') removes all
                // leading hashes, so "### Title" becomes "Title". The image check runs first, so
                // an image line is never read as a heading.
                line.startsWith("###") -> ReaderBlock.Heading(line.trimStart('#').trim())
                line.startsWith("##") -> ReaderBlock.Heading(line.trimStart('#').trim())
                // A "#" followed by any text becomes a heading, so "#tag" gives the heading "tag".
                // Any other non-empty line becomes a Bullet block, so a plain paragraph without "-
                // " is still a Bullet.
                line.startsWith("#") -> ReaderBlock.Heading(line.trimStart('#').trim())
                // Only the first run of '>' is stripped, so nested quote markers collapse into one
                // quote.
                line.startsWith(">") -> ReaderBlock.Quote(line.trimStart('>').trim())
                // 去掉列表前缀 "- "
                else -> ReaderBlock.Bullet(line.removePrefix("- ").trim())
            }
        }
}

/**
 * 按块渲染结构块，内联 `**加粗**` 由 [parseBold] 处理
 * Heading：标题字号随 fontScale 缩放，上下留白
 * Quote：左侧 3dp 强调色条 + 浅底圆角
 */
@Composable
private fun ReaderBlock(block: ReaderBlock, fontScale: Float) {
    val colors = AppTheme.colors
    // The body style scales both size and line height. For example, fontScale 1.2 gives 19.2sp on
    // 33.6sp lines for body text, and 21.6sp on 31.2sp lines for headings.
    val style = readerStyle(fontScale)
    when (block) {
        is ReaderBlock.Heading -> Text(
            text = parseBold(block.text),
            color = colors.textPrimary,
            style = AppTheme.typography.headline.copy(fontSize = 18.sp * fontScale, lineHeight = 26.sp * fontScale),
            modifier = Modifier.padding(top = AppDimens.spaceLg, bottom = AppDimens.spaceMd)
        )
        is ReaderBlock.Quote -> Text(
            text = parseBold(block.text),
            color = colors.textSecondary,
            style = style,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 18.dp)
                .background(colors.surface, RoundedCornerShape(topStart = 0.dp, topEnd = AppDimens.radiusSm, bottomEnd = AppDimens.radiusSm, bottomStart = 0.dp))
                .drawBehind { drawAccentBar(colors, this) }
                .padding(start = AppDimens.spaceSm + 3.dp, end = AppDimens.spaceSm, top = AppDimens.spaceMd, bottom = AppDimens.spaceMd)
        )
        // 插图占位：柔底 + 图标 + 居中的说明文字
        is ReaderBlock.Image -> Column(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 18.dp)
                .heightIn(min = 150.dp)
                .background(colors.surface, RoundedCornerShape(AppDimens.radiusMd))
                .padding(horizontal = AppDimens.spaceSm, vertical = AppDimens.spaceMd),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The icon is decorative, and the caption below carries the alt text, so the icon has
            // no content description.
            Icon(AppIcons.Trend, contentDescription = null, tint = colors.textSecondary, modifier = Modifier.size(24.dp))
            // The caption shows the alt text, or "示意图" when the alt is blank, and is cut to two
            // lines with an ellipsis.
            Spacer(Modifier.height(AppDimens.spaceMd))
            Text(
                text = block.text,
                color = colors.textSecondary,
                style = AppTheme.typography.cap,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        is ReaderBlock.Bullet -> Text(
            text = parseBold(block.text),
            color = colors.textPrimary,
            style = style.copy(textIndent = TextIndent(firstLine = 2.em)),
            modifier = Modifier.padding(bottom = 18.dp)
        )
    }
}

/** 引用块左侧的 3dp 强调色条 */
private fun drawAccentBar(colors: AppColors, scope: DrawScope) {
    // The bar spans the full height of the quote's drawn area and is drawn behind the text, at the
    // left edge. The extra 3dp of start padding on the quote keeps the text off the bar.
    scope.drawRoundRect(color = colors.accent, topLeft = Offset.Zero, size = Size(scope.run { 3.dp.toPx() }, scope.size.height))
}

/** 正文样式随阅读器字号缩放，行高同比缩放 */
@Composable
private fun readerStyle(fontScale: Float): TextStyle = AppTheme.typography.read.copy(
    fontSize = 16.sp * fontScale,
    lineHeight = 28.sp * fontScale
)

/**
 * 把 `**文本**` 转成加粗的 [AnnotatedString]，无标记时直接返回原文
 *
 * 未成对的 `**` 之后的内容按原文保留
 */
private fun parseBold(text: String): AnnotatedString {
    // With no marker at all, the text is returned with no spans and without running the scan loop.
    if (!text.contains("**")) return AnnotatedString(text)
    return buildAnnotatedString {
        // index marks the first character that has not been appended yet. Each pass of the loop
        // appends up to and including one bold pair.
        var index = 0
        while (index < text.length) {
            // Worked example: "a **b** c" appends "a ", then bold "b", then " c". With "a **b", no
            // closing pair is found, so "a **b" is appended as raw text, markers included.
            val start = text.indexOf("**", index)
            // The closing search starts after the opening marker, so the two asterisks of the
            // opener are never counted as the closer.
            val end = if (start < 0) -1 else text.indexOf("**", start + 2)
            if (start < 0 || end < 0) {
                append(text.substring(index))
                break
            }
            // The plain text before the opening marker is appended first, which keeps the output
            // in the same order as the source.
            append(text.substring(index, start))
            withStyle(SpanStyle(fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)) {
                append(text.substring(start + 2, end))
            }
            // Scanning resumes after the closing marker, so "****" yields an empty bold span and
            // nothing else.
            index = end + 2
        }
    }
}

/** 底部阅读条：自动领取提示 + 阅读进度 + 下一篇 */
@Composable
private fun ReadBar(progress: Float, hint: String?, onNext: (() -> Unit)?, modifier: Modifier = Modifier) {
    val colors = AppTheme.colors
    // The background is applied before navigationBarsPadding, so the surface colour also fills the
    // inset area, while the bar's content stays above the system navigation bar.
    Box(
        modifier
            .fillMaxWidth()
            .background(colors.surface)
            .navigationBarsPadding(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            // 与正文同宽
            Modifier.pageWidth(AppDimens.maxContentWidth).padding(horizontal = AppTheme.spacing.padX, vertical = 8.dp)
        ) {
            // A null hint, which happens when the reward is disabled, removes both the hint text
            // and the spacer under it.
            if (hint != null) {
                Text(hint, color = colors.accent, style = AppTheme.typography.cap)
                Spacer(Modifier.height(4.dp))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceMd), verticalAlignment = Alignment.CenterVertically) {
                // The percentage is truncated, not rounded. A progress of 0.987 shows 98%, and
                // only 1.0 shows 100%.
                Text(
                    "已阅读 ${(progress * 100).toInt()}%",
                    color = colors.accent,
                    style = AppTheme.typography.cap,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The button is missing when there is no related callback or no related entry,
                // because onNext is null in both cases.
                if (onNext != null) {
                    AppButton("下一篇", onClick = onNext, variant = ButtonVariant.Ghost, size = ButtonSize.Sm)
                }
            }
        }
    }
}

/**
 * 文章头：标题 + 分类与元信息 + 浏览/点赞行 + 可选封面
 */
@Composable
private fun ReadHead(state: ArticleState, onToggleLike: () -> Unit) {
    val colors = AppTheme.colors
    // Without a detail or an entry, the header draws nothing at all.
    val entry = state.detail?.entry ?: return
    // The word count is every non-whitespace character in the raw body, including Markdown symbols
    // such as '#', '>' and '*'.
    val words = state.detail?.body.orEmpty().count { !it.isWhitespace() }
    // 更新时间 + 字数 + 阅读时长；阅读时长按"300 字/分"估，无字数时不显示
    val meta = buildList {
        // A blank formatted date is dropped, so meta never starts with a bare "更新".
        DateFormats.formatMonthDay(entry.updatedAt).takeIf { it.isNotBlank() }?.let { add("$it 更新") }
        if (words > 0) {
            add("约 ${formatAmount(words)} 字")
            // Reading time rounds up at 300 characters per minute: 900 gives 3 minutes and 901
            // gives 4. This line runs only when words > 0, so it never shows 0 minutes.
            val minutes = kotlin.math.ceil(words / 300.0).toInt()
            add("阅读约 $minutes 分钟")
        }
    }.joinToString(" · ")
    // A null liked value is treated as not liked.
    val liked = state.detail?.liked == true

    Column(Modifier.padding(top = AppDimens.spaceMd, bottom = AppDimens.spaceSm)) {
        // 标题
        Text(
            entry.title,
            color = colors.textPrimary,
            style = AppTheme.typography.h3.copy(fontSize = 26.sp, lineHeight = 38.sp),
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(bottom = AppDimens.spaceMd)
        )
        // When the category is blank, no chip is drawn and the meta text starts the row. When meta
        // is an empty string, the Text is still placed but shows nothing.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            entry.categoryName?.takeIf { it.isNotBlank() }?.let {
                // fill = false lets a long category chip shrink instead of pushing the meta text
                // out of the row.
                StateChip(it, tone = BannerStyle.Brand, modifier = Modifier.weight(1f, fill = false))
            }
            Text(
                meta,
                color = colors.textSecondary,
                style = AppTheme.typography.cap,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // liking disables the like pill, so repeated taps cannot start a second toggle while one
        // is running.
        ArticleStatsRow(entry.viewCount, entry.likeCount, liked, state.liking, onToggleLike)
        // 有封面图才显示
        entry.coverUrl?.takeIf { it.isNotBlank() }?.let { cover ->
            SubcomposeAsyncImage(
                model = AppInfo.resolveUrl(cover),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(AppDimens.radiusMd))
                    .background(colors.surface),
                loading = { Box(Modifier.fillMaxSize()) },
                error = { Box(Modifier.fillMaxSize()) },
                contentScale = ContentScale.Crop
            )
            // This spacer is added only together with a cover. Without a cover, the header ends
            // right after the stats row.
            Spacer(Modifier.height(AppDimens.spaceSm))
        }
    }
}

/** 分类与更新时间，以 " · " 连接，空项省略 */
private fun entryMeta(entry: EncyclopediaEntry): String {
    // Date and category are both dropped when blank. A category "健康" and a formatted date D give
    // "健康 · D 更新". When both are blank, the result is an empty string.
    val date = DateFormats.formatMonthDay(entry.updatedAt).takeIf { it.isNotBlank() }
    val category = entry.categoryName?.takeIf { it.isNotBlank() }
    return listOfNotNull(category, date?.let { "$it 更新" }).joinToString(" · ")
}

/**
 * 阅读浏览数据行：浏览量（眼形图标 + 次色）+ 点赞按钮。
 *
 * 点赞按钮：已赞时浅强调色底 + 实心图标，未赞时次底 + 空心图标；liking 期间不可点
 */
@Composable
private fun ArticleStatsRow(
    views: Int,
    likes: Int,
    liked: Boolean,
    liking: Boolean,
    onToggleLike: () -> Unit
) {
    val colors = AppTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = AppDimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(AppIcons.Eye, contentDescription = null, tint = colors.textSecondary, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(4.dp))
        Text(
            "浏览 ${formatAmount(views)}",
            color = colors.textSecondary,
            style = AppTheme.typography.cap,
            maxLines = 1
        )
        // The weighted spacer takes up the free width, which pushes the like pill to the right end
        // of the row.
        Spacer(Modifier.weight(1f))
        // 点赞 pill：按 liked 切换底色与强调色
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(AppDimens.pillRadius))
                .background(if (liked) colors.accentSoftBackground else colors.surface)
                .tappable(enabled = !liking, onClick = onToggleLike)
                .padding(horizontal = AppDimens.spaceMd, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The content description names the action a tap will take. So a liked article reads
            // "取消点赞", which means the tap will unlike it.
            Icon(
                imageVector = if (liked) AppIcons.HeartFilled else AppIcons.Heart,
                contentDescription = if (liked) "取消点赞" else "点赞",
                tint = if (liked) colors.accent else colors.textSecondary,
                modifier = Modifier.size(14.dp)
            )
            Spacer(Modifier.width(4.dp))
            Text(
                "赞 ${formatAmount(likes)}",
                color = if (liked) colors.accent else colors.textSecondary,
                style = AppTheme.typography.cap,
                maxLines = 1
            )
        }
    }
}
