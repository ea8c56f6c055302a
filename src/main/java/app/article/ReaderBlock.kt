package app.article

/** One structural block of an article body, as produced by [parseMarkdown]. */
sealed interface ReaderBlock {
    /**
     * Every block carries text, so a renderer can read it without matching the subtype.
     */
    val text: String

    data class Heading(override val text: String) : ReaderBlock

    data class Quote(override val text: String) : ReaderBlock

    /** 插图占位，[text] 为说明文字 */
    data class Image(override val text: String) : ReaderBlock

    data class Bullet(override val text: String) : ReaderBlock
}
