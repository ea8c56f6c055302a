/*
 * Renders the new-feedback form in Compose from a FeedbackNewState snapshot and hands every form
 * edit back through caller-supplied callbacks; the only state kept here is the dropdown's open
 * flag. FeedbackNewScreen chooses one of three bodies: a loading indicator, a retry panel when no
 * categories are present, or the form. The form is built from CategorySelect, a text area, a
 * system image picker and a row of ShotThumb previews. The error and created fields are one-shot
 * events handled by LaunchedEffect blocks keyed on those fields, so each distinct value is acted
 * on once.
 */
package app.feedback

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.FeedbackCategory
import app.theme.AppTheme
import app.ui.components.AppButton
import app.ui.components.AppIcons
import app.ui.components.AppText
import app.ui.components.AppTextArea
import app.ui.components.ButtonVariant
import app.ui.components.ErrorState
import app.ui.components.LocalAppMessage
import app.ui.components.AppNavBar
import app.ui.components.LoadingState
import app.ui.components.pageWidth
import app.ui.components.tappable
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import app.theme.AppDimens

/**
 * Dropdown for choosing a category. It shows the name of the first category whose code equals
 * selectedCode, or a prompt when none matches. The choice is reported through onSelect and not
 * stored here, so the label changes only after the caller passes a new selectedCode.
 */
@Composable
fun CategorySelect(
    categories: List<FeedbackCategory>,
    selectedCode: String,
    onSelect: (String) -> Unit
) {
    // Local open/closed flag. A tap on the trigger sets it, and both dismissal and picking an item
    // clear it.
    var expanded by remember { mutableStateOf(false) }
    val colors = AppTheme.colors
    val typo = AppTheme.typography
    // When several categories share a code, the first one in list order supplies the label.
    val selected = categories.firstOrNull { it.code == selectedCode }
    val valueText = selected?.name ?: "请选择问题分类"

    Box {
        // 触发器：最小 48dp 高的可点按容器，点按展开下拉菜单
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .background(colors.surface, RoundedCornerShape(12.dp))
                .border(1.dp, colors.border, RoundedCornerShape(12.dp))
                .tappable { expanded = true }
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = valueText,
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                style = typo.body
            )
            Icon(
                imageVector = AppIcons.ChevronRight,
                contentDescription = "展开分类",
                modifier = Modifier.size(16.dp),
                tint = colors.textTertiary
            )
        }

        // The menu sits in the same Box as the trigger row, so it is positioned relative to that
        // row.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Each item sends its code upward and then closes the menu. Picking the
            // already-selected category still calls onSelect.
            categories.forEach { category ->
                DropdownMenuItem(
                    text = {
                        Column {
                            AppText(category.name, color = colors.textPrimary)
                        }
                    },
                    onClick = {
                        onSelect(category.code)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * 新建反馈页：顶部标题栏 + 分类加载中 / 分类拉取失败（重试）/ 表单（说明、分类、描述、截图、提交）。
 * 错误消息经 [LocalAppMessage] 展示后回调 [onConsumeMessage]；创建成功后回调 [onCreated]。
 */
@Composable
fun FeedbackNewScreen(
    state: FeedbackNewState,
    onSelectCategory: (String) -> Unit,
    onContentChange: (String) -> Unit,
    onAddImage: (Uri) -> Unit,
    onRemoveImage: (String) -> Unit,
    onSubmit: () -> Unit,
    onRetryCategories: () -> Unit,
    onConsumeMessage: () -> Unit,
    onCreated: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // System back is routed to the same onBack as the nav bar's back arrow.
    BackHandler(onBack = onBack)

    val colors = AppTheme.colors
    val typo = AppTheme.typography
    val context = LocalContext.current
    val message = LocalAppMessage.current

    // 错误 → 展示消息后 onConsumeMessage 清空；state.error 当 key，只在新错误到来时触发一次。
    LaunchedEffect(state.error) {
        // A null error does nothing. Because the effect is keyed on the value, an error left
        // unchanged after onConsumeMessage is not shown a second time.
        state.error?.let {
            message.show(it)
            onConsumeMessage()
        }
    }
    // 提交成功 → 回调新工单的 id
    LaunchedEffect(state.created) {
        // This runs once per distinct created value; recompositions with the same value do not
        // call onCreated again.
        state.created?.let { onCreated(it.id) }
    }

    // 系统图片选择器；未选择（uri 为空）时不回调
    val pickImage = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> if (uri != null) onAddImage(uri) }

    // imePadding shrinks the column by the keyboard inset, so the scrollable form stays above the
    // keyboard instead of being covered by it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            .imePadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppNavBar(title = "提交反馈", onBackClick = onBack)

        // Order matters here. Loading is checked before emptiness, so while categories are still
        // loading (for example, an empty list with loadingCategories = true) the spinner shows
        // rather than the retry panel.
        when {
            state.loadingCategories -> Column(
                modifier = Modifier
                    .pageWidth()
                    .padding(
                        horizontal = AppTheme.spacing.padX,
                        vertical = AppTheme.spacing.contentTop
                    )
            ) {
                LoadingState()
            }
            // An empty category list after loading counts as a failure, and the only way out
            // offered here is onRetryCategories.
            state.categories.isEmpty() -> ErrorState(
                message = "反馈类型没取到，稍后重试",
                onRetry = onRetryCategories,
                modifier = Modifier.fillMaxSize()
            )
            else -> Column(
                modifier = Modifier
                    .weight(1f)
                    .pageWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = AppTheme.spacing.padX)
                    .padding(
                        top = AppTheme.spacing.contentTop + 16.dp,
                        bottom = AppDimens.pageBottom
                    )
            ) {
                AppText(text = "请描述具体问题，客服处理后会在工单中回复。")
                Spacer(modifier = Modifier.height(16.dp))

                // 问题分类
                Text(
                    text = "问题分类",
                    color = colors.textPrimary,
                    style = typo.cap.copy(fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp)
                )
                Spacer(modifier = Modifier.height(10.dp))
                // A null selection is passed down as a string; the dropdown shows its prompt
                // whenever no category code equals it.
                CategorySelect(
                    categories = state.categories,
                    selectedCode = state.selectedCode.orEmpty(),
                    onSelect = onSelectCategory
                )
                Spacer(modifier = Modifier.height(16.dp))

                // 问题描述
                Text(
                    text = "问题描述",
                    color = colors.textPrimary,
                    style = typo.cap.copy(fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp)
                )
                Spacer(modifier = Modifier.height(10.dp))
                // Editing is disabled while a submission is in flight, so the text cannot change
                // under a pending request.
                AppTextArea(
                    value = state.content,
                    onValueChange = onContentChange,
                    placeholder = "",
                    minLines = 5,
                    maxLines = 8,
                    enabled = !state.submitting
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        text = "请填写 10–500 字，说明发生时间和操作步骤",
                        modifier = Modifier.weight(1f),
                        color = colors.textTertiary,
                        style = typo.cap
                    )
                    // The counter shows state.trimmedLength out of 500. Nothing in this composable
                    // caps or rejects input beyond that count.
                    Text(
                        text = "${state.trimmedLength}/500",
                        color = colors.textTertiary,
                        style = typo.cap
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))

                // 截图（选择 + 预览 + 移除）；失败的截图不计入 3 张上限
                Text(
                    text = "添加截图（可选，最多 3 张）",
                    color = colors.textPrimary,
                    style = typo.cap.copy(fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp)
                )
                Spacer(modifier = Modifier.height(10.dp))
                // Each launch of PickVisualMedia returns at most one image. The button counts only
                // shots that have not failed: with 2 good and 1 failed shot the count is 2 < 3, so
                // it stays enabled; with 3 good shots it disables.
                AppButton(
                    text = "选择图片",
                    onClick = {
                        pickImage.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        )
                    },
                    variant = ButtonVariant.Outline,
                    enabled = !state.submitting && state.shots.count { !it.failed } < 3
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "支持 JPG、PNG、WebP，上传时自动压缩；可预览和移除",
                    color = colors.textTertiary,
                    style = typo.cap
                )
                // All thumbnails go in a single non-scrolling Row, one per shot, so the row grows
                // with the list.
                if (state.shots.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The label number comes from list position (index + 1), but removal uses
                        // shot.id. Removing the first of three shots therefore renumbers the
                        // remaining two as 1 and 2.
                        state.shots.forEachIndexed { index, shot ->
                            ShotThumb(
                                shot = shot,
                                index = index,
                                onRemove = { onRemoveImage(shot.id) }
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))

                // The label switches to the in-progress text while submitting. Whether the button
                // is enabled depends only on state.canSubmit.
                AppButton(
                    text = if (state.submitting) "提交中…" else "提交反馈",
                    onClick = onSubmit,
                    enabled = state.canSubmit
                )
            }
        }
    }
}

/**
 * One screenshot entry: either an 88dp thumbnail with upload overlays, or a text placeholder,
 * always followed by a remove button.
 */
@Composable
fun ShotThumb(shot: FeedbackShot, index: Int, onRemove: () -> Unit) {
  val colors = AppTheme.colors
  val typo = AppTheme.typography
  // A null path is passed straight to the painter, so the state never becomes Error for it; the
  // placeholder test below also requires a non-null path, so entries without one always take the
  // thumbnail branch with only the background icon.
  val painter = rememberAsyncImagePainter(shot.path)
  // 预览模式或图片加载失败时，用图标 + 文字占位代替缩略图
  val showPlaceholder = shot.path != null &&
    (LocalInspectionMode.current || painter.state is AsyncImagePainter.State.Error)

  // The placeholder branch replaces the whole thumbnail box, so its upload spinner and failure
  // text are not shown in that case.
  Column(horizontalAlignment = Alignment.CenterHorizontally) {
    if (showPlaceholder) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(AppIcons.Image, contentDescription = null, modifier = Modifier.size(16.dp), tint = colors.textTertiary)
        // Uses the same index + 1 numbering as the Image's content description in the thumbnail
        // branch.
        Text("待提交截图 ${index + 1}", color = colors.textPrimary, style = typo.body)
      }
    } else {
      // The background is drawn before clip, and the clip then trims the child Image's corners to
      // the same 10dp radius.
      Box(
        modifier = Modifier
          .size(88.dp)
          .background(colors.surfaceVariant, RoundedCornerShape(10.dp))
          .clip(RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center,
      ) {
        // Drawn first as a backdrop; the Image covers it once loaded and it stays visible while
        // loading or for shots without a path.
        Icon(AppIcons.Image, contentDescription = null, modifier = Modifier.size(24.dp), tint = colors.textTertiary)

        // Without a path no Image is added, leaving just the backdrop icon and any status overlay.
        if (shot.path != null) {
          Image(
            painter = painter,
            contentDescription = "待提交截图 ${index + 1}",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
          )
        }

        // When both uploading and failed are true, the spinner wins and the failure text is
        // hidden.
        if (shot.uploading) {
          CircularProgressIndicator(modifier = Modifier.size(22.dp), color = colors.accent, strokeWidth = 2.dp)
        } else if (shot.failed) {
          Text("上传失败", color = colors.danger, style = typo.cap)
        }
      }
    }
    // The remove button is shown in both branches and is never disabled, including while a shot is
    // uploading or the form is submitting.
    Spacer(modifier = Modifier.height(4.dp))
    // 移除按钮：最小 36dp 高的可点按容器
    Box(
      modifier = Modifier
        .heightIn(min = 36.dp)
        .background(colors.surface, RoundedCornerShape(8.dp))
        .border(1.dp, colors.border, RoundedCornerShape(8.dp))
        .tappable(onClick = onRemove)
        .padding(horizontal = 12.dp, vertical = 6.dp),
      contentAlignment = Alignment.Center,
    ) {
      Text("移除", color = colors.textTertiary, style = typo.cap)
    }
  }
}
