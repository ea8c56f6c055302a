/*
 * Holds a document's code, title, version, body and optional update time, read from a JSON object
 * by parse; equals, hashCode and toString each cover all five fields.
 */
package app.model

import org.json.JSONObject

class LegalDocument(
    val code: String,
    val title: String,
    val version: String,
    val body: String,
    val updatedAt: String?,
) {
    /**
     * Two documents are equal only when all five fields match, and a null updatedAt on both sides
     * counts as a match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LegalDocument) return false

        if (code != other.code) return false
        if (title != other.title) return false
        if (version != other.version) return false
        if (body != other.body) return false
        if (updatedAt != other.updatedAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + body.hashCode()
        // A null updatedAt adds 0 to the hash, which keeps the hash consistent with equals
        // treating two nulls as equal.
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LegalDocument(code=$code, title=$title, version=$version, body=$body, updatedAt=$updatedAt)"
    }

    companion object {
        /**
         * Unlike the nullable json taken by the other parse functions shown, json is non-null
         * here; missing string fields become empty strings, and only updated_at can be null.
         */
        fun parse(json: JSONObject) = with(JsonHelper) {
            LegalDocument(
                json.optStringLenient("code") ?: "",
                json.optStringLenient("title") ?: "",
                json.optStringLenient("version") ?: "",
                json.optStringLenient("body") ?: "",
                json.optNonBlankString("updated_at"),
            )
        }
    }
}
