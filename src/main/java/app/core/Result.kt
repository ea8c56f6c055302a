package app.core

import app.api.ApiException

// Result of a call: either a value or a typed API error
sealed interface Result<out T> {
    data class Ok<T>(val value: T) : Result<T>
    data class Err(val error: ApiException) : Result<Nothing>

    fun valueOrNull(): T? = if (this is Ok) value else null

    fun errorOrNull(): ApiException? = if (this is Err) error else null
}
