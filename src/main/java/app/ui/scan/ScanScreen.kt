/*
 * Lays out the join-team scan page: a camera preview or a permission prompt, a gallery button, and
 * a bottom sheet that previews the scanned team. All state comes in through ScanState and every
 * action goes out through the callbacks, so the caller owns the flow. Text decoded from camera
 * frames goes to onToken, while the result of a gallery image goes to onRawPayload. Camera
 * permission is checked once on entry, and the message and joined flags become one-shot effects.
 */
package app.ui.scan

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppBottomSheet
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppNavBar
import app.ui.components.ButtonVariant
import app.ui.components.EmptyState
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import com.google.zxing.PlanarYUVLuminanceSource
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/**
 * 扫码加入团队：相机取景识别团队二维码，或从相册选一张二维码图片；
 * 识别出团队编号后在底部弹层预览团队，确认加入后交给 [onJoined]。
 */
@Composable
fun scanScreen(
    state: ScanState,
    onCameraPermission: (Boolean) -> Unit,
    onToken: (String) -> Unit,
    onRawPayload: (String) -> Unit,
    onRetryPeek: () -> Unit,
    onDismissPeek: () -> Unit,
    onConfirmJoin: () -> Unit,
    onJoined: () -> Unit,
    onMessageShown: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = AppTheme.colors
    val messageHolder = LocalAppMessage.current
    // The permission result is handed straight to onCameraPermission; the screen only reads the
    // outcome back as cameraGranted.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), onCameraPermission)
    // A null uri means the picker was cancelled and nothing happens; a null read result reaches
    // onRawPayload as an empty string.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { readUriCoroutine({ onRawPayload(it.orEmpty()) }, context, uri) }
    }
    // Runs once on entry: if the camera is already allowed, the grant is reported without a
    // prompt; otherwise the system dialog opens.
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            onCameraPermission(true)
        } else {
            permission.launch(Manifest.permission.CAMERA)
        }
    }
    // Each message is shown once, then onMessageShown lets the caller clear it so recomposition
    // does not repeat it.
    LaunchedEffect(state.message) {
        state.message?.let {
            messageHolder.show(it)
            onMessageShown()
        }
    }
    // Fires when joined becomes true, and also on entry if it is already true.
    LaunchedEffect(state.joined) {
        if (state.joined) onJoined()
    }

    Column(modifier = Modifier.fillMaxSize().background(colors.background)) {
        AppNavBar("扫码加入团队", onBackClick = onBack)
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // cameraGranted is null until the first answer arrives; in that case the area stays
            // empty so the prompt does not flash before the check.
            when (state.cameraGranted) {
                true -> CameraPreview(onToken)
                false -> EmptyState(
                    title = "需要相机权限",
                    message = "允许使用相机后即可扫码，也可以从相册选择二维码图片",
                    actionLabel = "重新授权",
                    onAction = { permission.launch(Manifest.permission.CAMERA) },
                )
                null -> Unit
            }
        }
        AppBlockButton(
            text = "从相册选择二维码",
            onClick = { gallery.launch("image/*") },
            variant = ButtonVariant.Outline,
            modifier = Modifier.padding(AppTheme.spacing.padX),
        )
    }

    // The sheet stays open while any of loading, result or error is set; the caller must clear all
    // three in onDismissPeek for it to close.
    if (state.peekLoading || state.peek != null || state.peekError != null) {
        AppBottomSheet(onDismiss = onDismissPeek) {
            val peek = state.peek
            // Loading is checked before error, and error before the result, so an old preview is
            // not shown during a retry.
            when {
                state.peekLoading -> LoadingState()
                state.peekError != null -> {
                    Text(state.peekError, color = colors.textSecondary, style = AppTheme.typography.body)
                    Spacer(Modifier.height(AppDimens.spaceMd))
                    AppButton(text = "重试", onClick = onRetryPeek, modifier = Modifier.fillMaxWidth())
                }
                peek != null -> {
                    // A preview with no team shows only the reason and the button.
                    peek.team?.let { team ->
                        AppCard { with(JoinTeamItemContent(team, colors)) { renderItem() } }
                        Spacer(Modifier.height(AppDimens.spaceMd))
                    }
                    peek.describeReason()?.let {
                        Text(it, color = colors.danger, style = AppTheme.typography.body)
                        Spacer(Modifier.height(AppDimens.spaceMd))
                    }
                    // The button is disabled unless the preview allows joining and no join is
                    // running, so a second tap cannot send a second request.
                    AppBlockButton(
                        text = if (state.joining) "加入中…" else "加入团队",
                        onClick = onConfirmJoin,
                        enabled = peek.canJoin && !state.joining,
                    )
                }
            }
        }
    }
}

/** 相机取景：逐帧识别二维码，识别到文本交给 [onToken]。 */
@Composable
private fun CameraPreview(onToken: (String) -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The provider future and the executor are remembered, so recomposition reuses one camera
    // setup instead of building a new one.
    val providerFuture = remember { ProcessCameraProvider.getInstance(context) }
    // A single thread handles the frames one at a time, in order.
    val executor = remember { Executors.newSingleThreadExecutor() }
    // The analyzer is set once inside factory; reading through this state means it always calls
    // the newest onToken.
    val latestOnToken = rememberUpdatedState(onToken)
    DisposableEffect(providerFuture) { CameraProviderUnbindEffect(this, providerFuture) }
    DisposableEffect(executor) { ExecutorShutdownEffect(executor) }
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { ctx ->
            PreviewView(ctx).also { view ->
                providerFuture.addListener({
                    val preview = Preview.Builder().build().also { it.setSurfaceProvider(view.surfaceProvider) }
                    val analysis = ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build()
                    analysis.setAnalyzer(executor) { image ->
                        val text = image.use { decodeFrame(it) }
                        // Posted to the main thread. Every frame with a readable code calls
                        // onToken again, so the caller sees repeats while the code stays in view.
                        if (text != null) view.post { latestOnToken.value(text) }
                    }
                    providerFuture.get().run {
                        // unbindAll runs before binding, so a second run of this listener replaces
                        // the use cases instead of adding to them.
                        unbindAll()
                        bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                    }
                }, ContextCompat.getMainExecutor(ctx))
            }
        },
    )
}

// 取亮度平面（Y）识别二维码
private fun decodeFrame(image: ImageProxy): String? {
    // planes[0] is the luminance plane, which is all the QR decoder needs.
    val plane = image.planes[0]
    val bytes = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
    // rowStride is passed as the data width and image.width as the crop width, so row padding is
    // skipped; for example, a 640-wide frame with a 704 stride reads the first 640 of every 704
    // bytes.
    return decodeQr(PlanarYUVLuminanceSource(bytes, plane.rowStride, image.height, 0, 0, image.width, image.height, false))
}
