/*
 * Uploads one picked image, appends the returned path to the image list or shows a message when
 * the path is null, then clears the uploading flag in either case.
 */
package app.feedback

import android.net.Uri
import androidx.compose.runtime.MutableState
import app.ui.components.MessageHolder

suspend fun ImageUploadTask(
    upload: suspend (Uri) -> String?,
    uri: Uri,
    messageHolder: MessageHolder,
    imageState: MutableState<List<String>>,
    uploadingState: MutableState<Boolean>,
) {
    val path = upload(uri)
    if (path == null) messageHolder.show("这张图没传上去，换一张或稍后重试") else {
        updateImageList(imageState, readImageList(imageState) + path)
    }
    updateBooleanState(uploadingState, false)
}
