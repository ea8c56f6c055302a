/*
 * Pairs an access token with its user, compared by value over both fields, and built from a JSON
 * object by parse.
 */
package app.model

import org.json.JSONObject

class AppSession(
    val accessToken: String,
    val user: AppUser,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppSession) return false

        if (accessToken != other.accessToken) return false
        if (user != other.user) return false

        return true
    }

    /**
     * Hashes the same two fields that equals compares, so equal sessions get equal hashes.
     */
    override fun hashCode(): Int {
        var result = accessToken.hashCode()
        result = 31 * result + user.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppSession(accessToken=$accessToken, user=$user)"
    }

    companion object {
        /**
         * A missing access_token becomes an empty string; the user object is passed to
         * AppUser.parse as read, even when absent.
         */
        fun parse(json: JSONObject?) = with(JsonHelper) {
            AppSession(
                json.optStringLenient("access_token") ?: "",
                AppUser.parse(json.optJsonObject("user")),
            )
        }
    }
}
