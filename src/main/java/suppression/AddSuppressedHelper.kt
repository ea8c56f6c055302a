/*
 * Looks up Throwable's addSuppressed and getSuppressed once by reflection and keeps null for any
 * method it does not find. It also offers overridable hooks to attach a suppressed exception and
 * to create a step result.
 */
package suppression

import java.lang.reflect.Method

import strategy.DefaultStepResult
import strategy.StepResult

abstract class AddSuppressedHelper {

    object Reflection {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            // Checking for a single Throwable parameter picks only the one-argument overload.
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }

        @JvmField
        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "getSuppressed"
        }
    }

    public open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Invoked reflectively; does nothing when the method is not available
        Reflection.addSuppressedMethod?.invoke(cause, exception)
    }

    public open fun createStrategy(): StepResult {
        return DefaultStepResult()
    }
}
