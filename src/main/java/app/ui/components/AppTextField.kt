package app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppAnimation
import app.theme.AppDimens
import app.theme.AppTheme

/**
 * Single-line bordered text input with optional label, placeholder, IME action,
 * password masking, trailing content and supporting (error) text.
 * A focus glow is drawn behind the field while it is focused.
 * Border color: danger when supportingText is present, accent when focused, border otherwise.
 * Label: 13.sp, Medium weight, lineHeight 16sp, 10dp bottom spacing.
 * Supporting text: caption style, danger color, ellipsis, maxLines=2.
 * Uses BasicTextField with a decorationBox for the placeholder and trailing content.
 */
@Composable
internal fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    label: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default,
    onImeAction: (() -> Unit)? = null,
    isPassword: Boolean = false,
    supportingText: String? = null,
    enabled: Boolean = true,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    val p = AppTheme.colors
    // Theme colors are read once here and reused for the label, text, cursor, fill, border, glow,
    // placeholder and supporting text.
    val focusInteractionSource = remember { MutableInteractionSource() }
    // Focus events flow from BasicTextField into this remembered source; collecting them as state
    // recomposes the field on focus changes, which switches the border color and turns the glow on
    // or off.
    val isFocused = focusInteractionSource.collectIsFocusedAsState().value
    // The same shape is shared by the background and the border so the fill and outline match; the
    // glow takes the raw radiusMd separately because it enlarges it.
    val shape = RoundedCornerShape(AppDimens.radiusMd)

    // The caller's modifier is applied to the whole column (label, field and supporting text), not
    // to the input itself, and fillMaxWidth is added after it.
    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        // The label and its 10dp spacer are emitted only for a non-null label, so a field without
        // one starts directly with the input.
        label?.let {
            Text(
                text = it,
                color = p.textPrimary,
                style = AppTheme.typography.overline.copy(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 16.sp,
                ),
            )
            Spacer(Modifier.size(10.dp))
        }

        // Modifier order matters: the glow is drawn behind everything first, then the fill, then
        // the 1dp border, and the padding comes last so the text sits 14dp by 10dp inside the
        // border.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            enabled = enabled,
            interactionSource = focusInteractionSource,
            textStyle = AppTheme.typography.body.copy(color = p.textPrimary),
            visualTransformation = if (isPassword) {
                // The mask changes only what is drawn; onValueChange still receives the typed
                // characters.
                PasswordVisualTransformation()
            } else {
                VisualTransformation.None
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction = imeAction,
            ),
            keyboardActions = if (onImeAction != null) {
                // onAny fires for whatever IME action the keyboard sends, so the callback runs for
                // Done, Search, Next and the rest alike, whatever imeAction was requested.
                KeyboardActions(onAny = { onImeAction() })
            } else {
                // With no callback the default actions are kept, so the keyboard's own handling
                // still applies.
                KeyboardActions.Default
            },
            cursorBrush = SolidColor(p.accent),
            modifier = Modifier
                .fillMaxWidth()
                .drawFocusGlow(
                    isFocused = isFocused,
                    color = p.accentContainer,
                    cornerRadius = AppDimens.radiusMd,
                )
                .background(
                    color = if (enabled) p.surface else p.surfaceVariant,
                    shape = shape,
                )
                .border(
                    width = 1.dp,
                    color = when {
                        // Supporting text is checked first, so a focused field that shows
                        // supporting text keeps the danger border instead of turning accent.
                        supportingText != null -> p.danger
                        isFocused -> p.accent
                        else -> p.border
                    },
                    shape = shape,
                )
                .heightIn(min = 48.dp)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            decorationBox = { innerTextField ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // weight(1f) gives the text all width left after the trailing content and the
                    // 8dp gap, so trailing content keeps its natural size at the end.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The placeholder is composed before innerTextField in the same box, so
                        // the editable text and cursor are layered over it at the top start; it
                        // disappears as soon as value is non-empty.
                        if (value.isEmpty()) {
                            Text(
                                text = placeholder,
                                color = p.textTertiary,
                                style = AppTheme.typography.body,
                            )
                        }
                        // BasicTextField expects innerTextField to be called exactly once inside
                        // the decoration box.
                        innerTextField()
                    }
                    trailingContent?.invoke()
                }
            },
        )

        // When present, the text appears below the field in the danger color, matching the danger
        // border chosen above.
        supportingText?.let {
            Spacer(Modifier.size(AppDimens.spaceSm))
            Text(
                text = it,
                color = p.danger,
                style = AppTheme.typography.cap,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Fills a rounded rect extending 3dp outside the bounds behind the content while focused.
 * Draws nothing when not focused.
 */
private fun Modifier.drawFocusGlow(
    isFocused: Boolean,
    color: Color,
    cornerRadius: Dp,
): Modifier = this.drawBehind {
    // While unfocused nothing is drawn; the flag is captured when the modifier is built, so focus
    // changes take effect through recomposition.
    if (!isFocused) return@drawBehind
    // The rect grows by this amount on every side; for a 300dp by 48dp field it spans 306dp by
    // 54dp, starting 3dp above and left of the field, drawn past its layout bounds.
    val offset = 3.dp.toPx()
    // Adding the offset to the corner radius keeps the outer curve concentric with the field's own
    // corners.
    drawRoundRect(
        color = color,
        topLeft = Offset(-offset, -offset),
        size = Size(size.width + offset * 2, size.height + offset * 2),
        cornerRadius = CornerRadius(cornerRadius.toPx() + offset),
    )
}

/**
 * Multi-line bordered text area with placeholder support (5 lines by default).
 * Min height: 120dp. Padding: 14dp on all sides.
 * Cursor: accent color.
 */
@Composable
internal fun AppTextArea(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    minLines: Int = 5,
    maxLines: Int = 5,
    enabled: Boolean = true,
) {
    // Unlike AppTextField, the area tracks no focus, keeps a fixed border color and uses the
    // surface fill even when disabled.
    val p = AppTheme.colors
    val shape = RoundedCornerShape(AppDimens.radiusMd)

    // BasicTextField requires minLines to be no greater than maxLines; with both at 5 the area
    // holds five lines, and heightIn still keeps it at least 120dp tall.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = false,
        maxLines = maxLines,
        minLines = minLines,
        enabled = enabled,
        textStyle = AppTheme.typography.body.copy(color = p.textPrimary),
        cursorBrush = SolidColor(p.accent),
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 120.dp)
            .background(color = p.surface, shape = shape)
            .border(
                width = 1.dp,
                color = p.border,
                shape = shape,
            )
            .padding(14.dp),
        decorationBox = { innerTextField ->
            Box(
                contentAlignment = Alignment.TopStart,
            ) {
                // The placeholder is composed under the inner field and hides once any text is
                // entered.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = p.textTertiary,
                        style = AppTheme.typography.body,
                    )
                }
                // As in AppTextField, innerTextField is invoked once, after the placeholder, so it
                // draws on top.
                innerTextField()
            }
        },
    )
}

// ---------------------------------------------------------------------------
// AppCheckbox — 18dp box, 5dp corners. 10dp gap. 48dp min row height.
// ---------------------------------------------------------------------------

/**
 * Checkbox: 18dp square with 5dp corners.
 * Border 1.5dp: accent when checked, border color otherwise.
 * Fill: accent when checked, transparent otherwise.
 * Checkmark: check icon, 13dp, onAccent tint.
 * Label: bodySmall text with 21.6sp line height next to the box.
 * The whole row is tappable with a min height of 48dp.
 */
@Composable
internal fun AppCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    text: String,
    modifier: Modifier = Modifier,
) {
    val p = AppTheme.colors
    val boxShape = RoundedCornerShape(5.dp)

    // The whole row, label included, handles the tap and passes the negated state; the box only
    // changes once the caller feeds the new checked value back in.
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .tappable(onClick = { onCheckedChange(!checked) }),
    ) {
        // With the row aligned to Top, the 3dp top padding moves the box down to sit beside the
        // first line of a label that may wrap.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .padding(top = 3.dp)
                .size(18.dp)
                .background(
                    color = if (checked) p.accent else Color.Transparent,
                    shape = boxShape,
                )
                .border(
                    width = 1.5.dp,
                    color = if (checked) p.accent else p.border,
                    shape = boxShape,
                ),
        ) {
            // The check icon is composed only while checked; unchecked, the box shows just its
            // transparent fill and border.
            if (checked) {
                Icon(
                    imageVector = AppIcons.Check,
                    contentDescription = null,
                    tint = p.onAccent,
                    modifier = Modifier.size(13.dp),
                )
            }
        }
        // The label takes the space left after the box and the 10dp gap and wraps there, using the
        // overline style with a 21.6sp line height.
        Text(
            text = text,
            color = p.textPrimary,
            style = AppTheme.typography.overline.copy(lineHeight = 21.6.sp),
        )
    }
}

// ---------------------------------------------------------------------------
// AppSwitch — 46x28dp track, 22dp knob, animated 180ms. Toggleable toggle.
// ---------------------------------------------------------------------------

// Switch layout constants.
private val switchWidth = 46.dp
/**
 * Knob travel follows from these sizes: 46dp width minus the 22dp knob minus 3dp inset on each
 * side leaves 18dp, the target used for knobOffset.
 */
private val switchHeight = 28.dp
private val knobSize = 22.dp
/**
 * Vertically the inset also fits the knob: 28dp track minus 3dp top and bottom leaves 22dp.
 */
private val knobInset = 3.dp

/**
 * Toggle switch: 46x28dp track, 22dp knob, 3dp inset, 18dp travel.
 * Knob: white with a 1dp elevation shadow.
 * Track: accent when on, trackOff when off.
 * Animation: 180ms tween with the theme easing (both knob offset and track color).
 * Semantics: Role.Switch via toggleable.
 */
@Composable
internal fun AppSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val p = AppTheme.colors
    // tap() on this source is called before the new value is forwarded to the caller.
    val clickableSource = LocalTappableSource.current
    // Float and Color animations need separately typed specs; both share 180ms and the theme
    // easing so knob and track move in step.
    val animationSpec = tween<Float>(
        durationMillis = 180,
        easing = AppAnimation.easing,
    )
    val animationSpecColor = tween<Color>(
        durationMillis = 180,
        easing = AppAnimation.easing,
    )

    // The offset is a plain float in dp units, 0 when off and 18 when on, converted with .dp where
    // the knob is placed.
    val knobOffset by animateFloatAsState(
        targetValue = if (checked) 18f else 0f,
        animationSpec = animationSpec,
        label = "switchKnob",
    )
    // The off track animates to the border color and the on track to accent.
    val trackColor by animateColorAsState(
        targetValue = if (checked) p.accent else p.border,
        animationSpec = animationSpecColor,
        label = "switchTrack",
    )

    // With this source and indication set to null, toggleable shows no ripple or press indication.
    val interactionSource = remember { MutableInteractionSource() }

    // Padding comes after toggleable, so the full 46dp by 28dp track stays tappable while the knob
    // is laid out in the inner 22dp height; when disabled, taps are ignored but the colors are
    // unchanged.
    Box(
        contentAlignment = Alignment.CenterStart,
        modifier = modifier
            .size(switchWidth, switchHeight)
            .background(color = trackColor, shape = CircleShape)
            .toggleable(
                value = checked,
                interactionSource = interactionSource,
                indication = null,
                role = Role.Switch,
                enabled = enabled,
                onValueChange = {
                    clickableSource.tap()
                    onCheckedChange(it)
                },
            )
            .padding(vertical = knobInset),
    ) {
        // The x offset is 3dp when off and 21dp when on, leaving 46 − 21 − 22 = 3dp on the right;
        // the shadow is applied before the white fill so it sits beneath the knob.
        Box(
            modifier = Modifier
                .offset(x = knobInset + knobOffset.dp)
                .size(knobSize)
                .shadow(
                    elevation = 1.dp,
                    shape = CircleShape,
                )
                .background(
                    color = Color.White,
                    shape = CircleShape,
                ),
        )
    }
}
