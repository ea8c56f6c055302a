/*
 * Builds one card per task stage, where the user reads the stage's rules and review status and,
 * while the stage is open, enters text and uploads screenshots as evidence, then submits them.
 * Each card keeps local drafts in two maps keyed by requirement code, seeded from the newest
 * submission. A picker tap first stores the target requirement in pendingPhotoTaskCode. The picker
 * result then feeds launchPhotoUpload, which compresses and uploads the image and appends the
 * returned image to that requirement's draft. Submitting checks every requirement locally, sends
 * all drafts through TaskService and, on success, calls the parent's refresh, whose new submission
 * id resets the drafts. One uploading flag keeps uploads and submission from overlapping.
 */
package app.ui.task

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.api2.TaskService
import app.model.TaskEvidenceImage
import app.model.TaskEvidenceValue
import app.model.TaskStage
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.ButtonVariant
import app.ui.components.CardStyle
import app.ui.components.CoinText
import app.ui.components.CoinSize
import app.ui.components.LocalAppMessage
import dates.DateFormats
import app.core.Result
import app.feedback.BitmapLoader
import coil.compose.SubcomposeAsyncImage
import config.AppInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import app.theme.AppDimens

/**
 * Resolves the key to a URL through AppInfo.resolveUrl and draws it full width at a fixed 240dp
 * height, fitted without cropping. It reuses the shared loading and error slots, and it serves
 * both example images and uploaded evidence.
 */
@Composable
private fun EvidenceImage(imageKey: String) {
    SubcomposeAsyncImage(
        model = AppInfo.resolveUrl(imageKey),
        contentDescription = "任务对照凭证",
        modifier = Modifier.fillMaxWidth().height(240.dp),
        contentScale = ContentScale.Fit,
        loading = TaskStageSingletons.loadingContent,
        error = TaskStageSingletons.errorContent,
    )
}

/**
 * Holds one stage's drafts and runs its upload and submit work in the composition's coroutine
 * scope, so that work is cancelled if the card leaves composition.
 */
@Composable
internal fun StageEvidenceCard(
    enrollmentId: String,
    stage: TaskStage,
    taskService: TaskService?,
    onChanged: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val message = LocalAppMessage.current
    // The first submission is treated as the newest. An empty list leaves both drafts empty and
    // hides the version line.
    val latest = stage.submissions.firstOrNull()
    // Drafts are keyed on enrollment, stage and newest submission id, so a new submission after a
    // refresh reloads the fields from the server. Typing alone never resets them.
    val textValues = remember(enrollmentId, stage.code, latest?.id) {
        // A missing text becomes an empty string, so a reloaded blank answer still keeps its
        // requirement key in the map.
        mutableStateOf(latest?.evidence?.associate { it.code to it.text.orEmpty() } ?: emptyMap())
    }
    // Uses the same three keys as the text drafts, so text and images always reset together.
    val fileValues = remember(stage.code, enrollmentId, latest?.id) {
        // Images keep the objects exactly as received, so a resubmit sends back the same ids and
        // URLs it loaded.
        mutableStateOf(latest?.evidence?.associate { it.code to it.images } ?: emptyMap<String, List<TaskEvidenceImage>>())
    }
    // Not keyed on the draft keys, so a running upload or submit keeps the controls locked even if
    // the drafts reset.
    val uploading = remember { mutableStateOf(false) }
    // The picker result carries only a uri, so this records which requirement opened the picker.
    // Each tap overwrites it, and nothing here clears it.
    val pendingPhotoTaskCode = remember { mutableStateOf<String?>(null) }
    // Editing needs both an open stage and a service to submit through
    val canEdit = stage.canSubmit && taskService != null
    // Uploads one picked image for a requirement and appends the result to that requirement's
    // list. It returns at once without a service or while another job holds the flag.
    fun launchPhotoUpload(uri: Uri, taskCode: String) {
        val service = taskService ?: return
        // One flag covers both uploads and submission. A second pick or a submit while work is
        // running is ignored, and every input is disabled meanwhile.
        if (uploading.value) return
        uploading.value = true
        scope.launch {
            runCatching {
                // Decoding and compressing run on the IO dispatcher. A null result becomes an
                // error whose message the onFailure branch shows to the user.
                val compressed = withContext(Dispatchers.IO) { BitmapLoader.loadCompressedBytes(context, uri) }
                    ?: error("截图读取失败，请重新选择")
                // An Err is rethrown, so read failures and service failures both end in the same
                // onFailure branch.
                when (val r = service.uploadImage(enrollmentId, stage.code, taskCode, compressed)) {
                    is Result.Ok -> r.value
                    is Result.Err -> throw r.error
                }
            }.onSuccess { upload ->
                val next = fileValues.value.toMutableMap()
                val prev = next[taskCode].orEmpty()
                // The server id of the upload lets removal tell images apart.
                next[taskCode] = prev + upload
                fileValues.value = next
                message.show("截图已上传")
            }.onFailure { error ->
                message.show(error.message ?: "截图上传失败，请重新选择")
            }
            // Runs after either outcome, so a failed upload still re-enables the controls.
            uploading.value = false
        }
    }
    // Cancelling the picker gives a null uri and nothing happens. The busy flag is set only once
    // launchPhotoUpload runs.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        val taskCode = pendingPhotoTaskCode.value
        if (uri == null || taskCode == null) return@rememberLauncherForActivityResult
        launchPhotoUpload(uri, taskCode)
    }

    AppCard(
        style = CardStyle.Flat,
    ) {
        Text("${stage.title} · ${stage.statusLabel}", color = AppTheme.colors.textPrimary, style = AppTheme.typography.h3)
        Text(stage.instruction, color = AppTheme.colors.textSecondary, style = AppTheme.typography.body)
        Text(
            "开始 ${DateFormats.formatDateTime(stage.startAt)}\n材料截止 ${DateFormats.formatDateTime(stage.submitDeadline)}",
            color = AppTheme.colors.textTertiary,
            style = AppTheme.typography.cap,
        )
        // Only "success" and "fail" have their own labels. Any other value, including null, reads
        // as still waiting for the receipt.
        Text(
            "三方验真：${if (stage.providerResult == "success") "已通过" else if (stage.providerResult == "fail") "未通过" else "等待回执"}",
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.cap,
        )
        // The reward line appears only when the stage carries a rewarded amount.
        stage.rewardedAmount?.let { CoinText(it, coinSize = CoinSize.Sm, positive = true) }
        (stage.rejectReason ?: latest?.reason)?.takeIf(String::isNotBlank)?.let {
            Text("审核意见：$it", color = AppTheme.colors.warning, style = AppTheme.typography.body)
        }
        latest?.let {
            // Any status other than the three listed, including none, is shown as pending review.
            val statusText = when (it.status) {
                "REJECTED" -> "材料拒绝"
                "RETURNED" -> "退回补交"
                "APPROVED" -> "材料通过"
                else -> "材料待审核"
            }
            Text("提交版本 ${it.version} · $statusText", color = AppTheme.colors.textTertiary, style = AppTheme.typography.cap)
        }
        // Requirements render in list order. The same order decides which unmet requirement the
        // submit check reports.
        stage.requirements.forEach { requirement ->
            Spacer(Modifier.height(AppDimens.spaceXl))
            Text(requirement.title, color = AppTheme.colors.textPrimary, style = AppTheme.typography.h3)
            Text(requirement.instruction, color = AppTheme.colors.textSecondary, style = AppTheme.typography.body)
            requirement.exampleUrl?.let { example ->
                Text("合格示例", color = AppTheme.colors.textTertiary, style = AppTheme.typography.cap)
                EvidenceImage(example)
            }
            // Any kind other than "TEXT" is handled as an image requirement further down.
            if (requirement.kind == "TEXT") {
                if (canEdit) {
                    OutlinedTextField(
                        value = textValues.value[requirement.code].orEmpty(),
                        onValueChange = {
                            if (it.length <= 2000) {
                                // An edit that would pass 2000 characters is dropped whole, so an
                                // over-long paste leaves the old text unchanged instead of being
                                // cut short.
                                textValues.value = textValues.value + (requirement.code to it)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(requirement.title) },
                        enabled = !uploading.value,
                    )
                } else {
                    // In read-only mode the saved text appears only when it is not blank, and
                    // nothing is shown otherwise.
                    textValues.value[requirement.code]?.takeIf(String::isNotBlank)?.let {
                        Text(it, color = AppTheme.colors.textPrimary, style = AppTheme.typography.body)
                    }
                }
                // TEXT requirements end here and never show the image count, list or picker.
                return@forEach
            }
            // Displays the draft count against the allowed range, for example "2 张" with a range
            // of 1～3. The range itself is checked only at submit.
            val files = fileValues.value[requirement.code].orEmpty()
            Text(
                "我的凭证 ${files.size} 张 · 要求 ${requirement.minCount}～${requirement.maxCount} 张",
                color = AppTheme.colors.textTertiary,
                style = AppTheme.typography.cap,
            )
            // Removal keeps every image whose id differs from this one and writes a new map. The
            // change stays local until the next submit, because no service call happens here.
            files.forEach { file ->
                EvidenceImage(file.url)
                if (canEdit) {
                    AppButton(
                        text = "移除这张",
                        onClick = {
                            fileValues.value = fileValues.value.toMutableMap().also { map ->
                                map[requirement.code] = files.filterNot { it.id == file.id }
                            }
                        },
                        variant = ButtonVariant.Quiet,
                        enabled = !uploading.value,
                    )
                }
            }
            // The picker is hidden once the count reaches maxCount. For example, with a max of 3
            // and 3 images it disappears until one is removed.
            if (canEdit && files.size < requirement.maxCount) {
                // Stores the requirement code before launching, so the result callback knows which
                // list to append to.
                AppButton(
                    text = "选择截图",
                    onClick = {
                        pendingPhotoTaskCode.value = requirement.code
                        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                    variant = ButtonVariant.Outline,
                    enabled = !uploading.value,
                )
            }
        }
        // The submit block exists only while the stage accepts submissions and a service is
        // present. Otherwise the card stays read-only.
        if (canEdit) {
            Spacer(Modifier.height(AppDimens.spaceXl))
            AppBlockButton(
                text = if (uploading.value) "处理中…" else if (stage.status == "RETURNED") "补交材料" else "提交材料",
                onClick = {
                    val unmet = stage.requirements.firstOrNull { requirement ->
                        if (requirement.kind == "TEXT") {
                            // Blank or whitespace-only text counts as missing.
                            textValues.value[requirement.code].isNullOrBlank()
                        } else {
                            val count = fileValues.value[requirement.code].orEmpty().size
                            // The count must lie inside minCount..maxCount inclusive. With 1..3,
                            // both 0 and 4 block submission and name this requirement.
                            count < requirement.minCount || count > requirement.maxCount
                        }
                    }
                    if (unmet != null) {
                        // Only the first unmet requirement is reported, in the order of
                        // stage.requirements.
                        message.show("请按要求填写或上传：${unmet.title}")
                        return@AppBlockButton
                    }
                    uploading.value = true
                    scope.launch {
                        // Evidence is built for every requirement: the text draft, which may be
                        // null, and the image list, which is empty when none exist.
                        runCatching {
                            // This button exists only when canEdit holds, which needs a non-null
                            // service.
                            val r = taskService?.submitEvidence(
                                enrollmentId = enrollmentId,
                                stageId = stage.code,
                                evidence = stage.requirements.map { requirement ->
                                    TaskEvidenceValue(
                                        code = requirement.code,
                                        text = textValues.value[requirement.code],
                                        images = fileValues.value[requirement.code].orEmpty(),
                                    )
                                },
                            )
                            // Only an Err is turned into a failure. Any other outcome counts as
                            // success.
                            if (r is Result.Err) throw r.error
                        }.onSuccess {
                            // A success message shows before the parent reloads.
                            message.show("提交成功")
                            // The parent reloads here. A new latest submission id then resets both
                            // draft maps.
                            onChanged()
                        }.onFailure { error ->
                            message.show(error.message ?: "提交失败")
                        }
                        // Runs after success and failure alike, so the button always leaves the
                        // "处理中…" state.
                        uploading.value = false
                    }
                },
                enabled = !uploading.value,
            )
        }
    }
}

/**
 * Stacks one evidence card per stage in list order, each preceded by an extra-large spacer. An
 * empty list draws nothing.
 */
@Composable
fun TaskStageEvidence(
    enrollmentId: String,
    stages: List<TaskStage>,
    taskService: TaskService?,
    onRefresh: () -> Unit,
) {
    stages.forEach { stage ->
        Spacer(Modifier.height(AppDimens.spaceXl))
        // Every card gets the same refresh callback, so a submit on any stage reloads them all.
        StageEvidenceCard(enrollmentId, stage, taskService, onRefresh)
    }
}
