/*
 * Checked cast through isInstance; null or mismatched values throw ClassCastException naming the
 * class.
 */
package app.util.cast

import kotlin.reflect.KClass

inline fun <T : Any> KClass<T>.cast(value: Any?): T {
    return if (isInstance(value))
        @Suppress("UNCHECKED_CAST")
        value as T
    else
        throw ClassCastException("Value cannot be cast to $qualifiedName")
}
