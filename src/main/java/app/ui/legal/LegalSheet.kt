/*
 * Renders legal agreements in Compose: a full-screen reader for one document, and a startup list
 * that blocks continuing until the user ticks a consent checkbox. The startup list shows only
 * documents whose code is among the pending briefs, adds bodiless entries for briefs with no
 * loaded document, and passes a tapped entry to onRead. The two composables share no state; the
 * consent flag lives only inside StartupAgreements.
 */
package app.ui.legal

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.AgreementBrief
import app.model.LegalDocument
import app.theme.AppTheme
import app.ui.components.AppButton
import app.ui.components.AppNavBar
import app.ui.components.AppCheckbox
import app.ui.components.AppListRow
import app.ui.components.ScrollColumn

@Composable
fun LegalDocumentScreen(
    document: LegalDocument,
    onClose: () -> Unit
) {
    // The system back gesture calls onClose, just as the nav bar's back button does, so both exits
    // behave the same.
    BackHandler(onBack = onClose)
    Column(
        modifier = Modifier.fillMaxWidth().background(AppTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppNavBar(
            title = document.title,
            onBackClick = onClose
        )
        // The title appears twice: once in the nav bar and again here as a bold 21sp heading above
        // the version line.
        ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
            Spacer(modifier = Modifier.height(17.43.dp))
            Text(
                text = document.title,
                style = AppTheme.typography.body.copy(
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = TextUnit.Unspecified
                ),
                color = AppTheme.colors.textPrimary
            )
            Spacer(modifier = Modifier.height(17.43.dp))
            Text(
                text = "版本 ${document.version}",
                style = AppTheme.typography.cap,
                color = AppTheme.colors.textSecondary
            )
            Spacer(modifier = Modifier.height(12.dp))
            // A body that is empty or only whitespace is replaced with a placeholder, which is
            // what the synthesized entries from StartupAgreements show when opened.
            Text(
                text = document.body.ifBlank { "正文暂未下发，请稍后再试。" },
                style = AppTheme.typography.body.copy(lineHeight = TextUnit.Unspecified),
                color = AppTheme.colors.textPrimary
            )
        }
    }
}

@Composable
fun StartupAgreements(
    documents: List<LegalDocument>,
    pending: List<AgreementBrief>,
    onAgree: () -> Unit,
    onRead: (LegalDocument) -> Unit
) {
    // Uses remember, not rememberSaveable, so the tick starts false each time this enters
    // composition and is not kept across configuration changes.
    var agreed by remember { mutableStateOf(value = false) }
    // The set merges duplicate pending codes and gives quick lookups in the filter below.
    val codes = pending.map { it.code }.toSet()
    // Without a matching full document, show bodiless entries built from the pending briefs.
    val shown = documents.filter { codes.contains(element = it.code) } +
        run {
            // Built for each pending code that no full document matches; each entry keeps the
            // brief's code, title and version with an empty body, so opening it shows the
            // blank-body placeholder text.
            pending.filter { brief -> documents.none { it.code == brief.code } }.map { brief ->
                LegalDocument(
                    code = brief.code,
                    title = brief.title,
                    version = brief.version,
                    body = "",
                    null
                )
            }
        }
    // Matched documents come first in their list order, then synthesized ones in pending order;
    // for example, documents A and B with pending B and C show B, then a bodiless C. Two documents
    // with the same pending code are both listed.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the last row hides its divider; if nothing is shown, the checkbox and button still
        // render.
        shown.forEachIndexed { index, document ->
            AppListRow(
                label = document.title,
                subtitle = "版本 ${document.version}",
                hideDivider = index == shown.lastIndex,
                onClick = { onRead(document) }
            )
        }
        Spacer(modifier = Modifier.height(14.dp))
        AppCheckbox(
            checked = agreed,
            onCheckedChange = { agreed = it },
            text = "我已阅读并同意以上生效协议"
        )
        Spacer(modifier = Modifier.height(48.dp))
        // The button is disabled until the box is ticked, so onAgree fires only after consent.
        AppButton(
            text = "同意并继续",
            onClick = onAgree,
            enabled = agreed
        )
    }
}
