package app.core

import app.api.ApiException

// Result of a call: either a value or a typed API error
sealed interface Result {
    /**
     * Ok carries an untyped value; callers cast it themselves.
     */
    data class Ok(val value: Any?) : Result
    data class Err(val error: ApiException) : Result
}
