/*
 * String MutableState helpers: some read or write value directly, others hand the state to
 * setStateValue, writeTitle or readSubtitle, plus a composable forwarding to
 * ShopOrderDetailScreen.
 */
package app.ui.shop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.model.ShopAddress

/**
 * Starts empty when the address or its province is null; each call makes a new, independent state.
 */
fun toTextState(s: ShopAddress?): MutableState<String> = mutableStateOf(s?.province ?: "")

fun MutableState<String>.updatePageText(value: String) = setStateValue(this, value)

fun MutableState<String>.updateText(value: String) = writeTitle(this, value)


@Composable fun updateScreen(orderId: String, onBack: () -> Unit) = ShopOrderDetailScreen(orderId, onBack)


/**
 * The getter calls readSubtitle on every read, so nothing is cached.
 */
val MutableState<String>.getPageText: String get() = readSubtitle(this)

fun MutableState<String>.readText(): String = value

fun MutableState<String>.readValue(): String = value

/**
 * Assigns value directly, unlike updatePageText and updateText, which delegate.
 */
fun MutableState<String>.setText(value: String) {
    this.value = value
}

fun MutableState<String>.writeText(value: String) {
    this.value = value
}
