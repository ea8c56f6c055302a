/*
 * Defines shop content blocks: text (optionally HTML) or an image URL.
 */
package app.ui.shop

sealed interface ContentBlock {
    data class Text(val text: String, val html: Boolean) : ContentBlock
    data class Image(val url: String) : ContentBlock
}
