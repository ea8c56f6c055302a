/*
 * Renders the reply area below a feedback ticket as one lazy-list item. A closed ticket gets a
 * muted notice and a button that calls onNewFeedback. An open ticket gets a composer whose text,
 * image paths and upload flag live in MutableStates owned by the caller. The composer's callbacks
 * write back into those states or open the image-only photo picker. They also pass the trimmed
 * text and the current path list to onSubmit.
 */
package app.feedback

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.FeedbackTicketDetail
import app.ui.components.AppButton
import app.ui.components.BannerStyle
import app.ui.components.NoticeBar

class FeedbackFormContent(
    private val ticket: FeedbackTicketDetail,
    private val detail: FeedbackDetailState,
    private val textState: MutableState<String>,
    private val launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val imageState: MutableState<List<String>>,
    private val onSubmit: (String, List<String>) -> Unit,
    private val onNewFeedback: () -> Unit,
    private val uploadingState: MutableState<Boolean>,
) {
    @Composable
    fun renderContent(scope: LazyItemScope) {
        // A closed ticket takes no more messages, so the composer is not shown, and the text and
        // image states keep whatever they hold.
        if (ticket.isClosed) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                NoticeBar(text = "工单已关闭，无法继续追加。有新问题请提交新的反馈。", style = BannerStyle.Muted)
                Spacer(Modifier.height(16.dp))
                AppButton(text = "提交新反馈", onClick = onNewFeedback, modifier = Modifier.fillMaxWidth())
            }
        } else {
            // These values are read once per composition and passed down, while the callbacks
            // below read the states again when they fire.
            val text = readStringValue(textState)
            val shots = readImageList(imageState)
            val photoUploading = readUploadingFlag(uploadingState)
            // The sending flag comes from the detail state the caller supplies, not from a local
            // MutableState.
            val sending = detail.sending
            showFeedbackComposer(
                text = text,
                shots = shots,
                photoUploading = photoUploading,
                sending = sending,
                onTextChange = { updateText(textState, it) },
                onAttach = { launchImagePicker(launcher) },
                onRemoveShot = { removeImagePath(imageState, it) },
                onSend = { submitIfNotBlank(onSubmit, textState, imageState) },
            )
        }
    }

    private fun updateText(state: MutableState<String>, value: String) = updateStringState(
        state = state,
        value = value,
    )

    /**
     * This only opens the picker; the chosen Uri arrives through the callback the caller
     * registered on the launcher.
     */
    private fun launchImagePicker(launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>) =
        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))

    /**
     * List minus removes only the first match, so ["a","b","a"] minus "a" leaves ["b","a"].
     */
    private fun removeImagePath(state: MutableState<List<String>>, path: String) = updateImageList(
        state = state,
        list = readImageList(state) - path,
    )

    private fun submitIfNotBlank(
        onSubmit: (String, List<String>) -> Unit,
        textState: MutableState<String>,
        imageState: MutableState<List<String>>,
    ) {
        // After trimming, whitespace-only input such as "   " is empty and is not sent, and
        // onSubmit receives the trimmed text.
        val text = readStringValue(textState).trim()
        if (text.length > 0) onSubmit(text, readImageList(imageState))
    }
}
