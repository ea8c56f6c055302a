/*
 * Returns the id, or IndexHolder(index) when the id is blank.
 */
package app.ui.components

internal fun idOrPlaceholder(id: String, index: Int): Any = 
    if (id.isBlank()) IndexHolder(index) else id
