/*
 * Exception subclass that carries only a message, with no cause attached.
 */
package app.update

class UpdateException(message: String) : Exception(message)
