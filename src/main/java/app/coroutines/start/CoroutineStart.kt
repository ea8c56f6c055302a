/*
 * RUNS A SUSPEND BLOCK IN THE CALLING THREAD WITHOUT DISPATCHING AND ROUTES ITS OUTCOME INTO A
 * COMPLETION. startCoroutineUndispatched INSTALLS THE COMPLETION'S THREAD CONTEXT FOR THE FIRST
 * RUN. IF THE BLOCK RETURNS OR THROWS WITHOUT SUSPENDING, IT RESUMES THE COMPLETION ITSELF.
 * runInScope AND runInScopeUndispatched USE A ScopeCoroutine AS THE COMPLETION AND SETTLE IT
 * THROUGH makeCompletingOnce. THEY RETURN A VALUE, THROW, OR RETURN COROUTINE_SUSPENDED WHILE
 * CHILDREN STILL RUN.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.start

import app.coroutines.intrinsics.startCoroutineIntercepted
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed
import kotlin.Result

@Suppress("UNCHECKED_CAST")
internal fun <T, R> (suspend (T) -> R).startCoroutineUndispatched(
    receiver: T,
    completion: Continuation<R>,
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = actualCompletion.context
        // THREAD CONTEXT ELEMENTS ARE SET ONLY FOR THE SYNCHRONOUS PART OF THE BLOCK. FINALLY
        // RESTORES THEM EVEN IF THE BLOCK THROWS.
        val oldValue = updateThreadContext(context, null)
        try {
            probeCoroutineResumed(actualCompletion)
            // A LAMBDA THAT IS NOT COMPILED CODE IS STARTED ON A WRAPPED COMPLETION. A COMPILED
            // ONE IS INVOKED DIRECTLY.
            if (this !is BaseContinuationImpl) {
                startCoroutineIntercepted(receiver, actualCompletion)
            } else {
                (this as (T, Continuation<R>) -> Any?)(receiver, actualCompletion)
            }
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // AN EXCEPTION FROM THE FIRST RUN FAILS THE COMPLETION INSTEAD OF ESCAPING TO THE CALLER.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // IF THE BLOCK SUSPENDED, IT RESUMES THE COMPLETION ITSELF LATER, SO NOTHING IS DONE HERE.
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(value as R))
    }
}

@Suppress("UNCHECKED_CAST")
internal fun <T, R> runInScope(
    coroutine: ScopeCoroutine<T>,
    receiver: R,
    block: suspend (R) -> T,
): Any? {
    val result = try {
        if (block !is BaseContinuationImpl) {
            block.startCoroutineIntercepted(receiver, coroutine)
        } else {
            (block as (R, Continuation<T>) -> Any?)(receiver, coroutine)
        }
    } catch (e: Throwable) {
        // A SYNCHRONOUS THROW BECOMES A FAILED STATE, SO THE SCOPE STILL GOES THROUGH
        // makeCompletingOnce.
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED
    } else {
        // RETURN THE FINAL RESULT, OR AWAIT FOR THE STARTED CHILDREN
        val state = coroutine.makeCompletingOnce(result)
        // CHILDREN ARE STILL ACTIVE, SO THE CALLER SUSPENDS UNTIL THE SCOPE FINISHES.
        if (state === COMPLETING_WAITING_CHILDREN) {
            COROUTINE_SUSPENDED
        } else {
            if (state is CompletedExceptionally) {
                throw state.cause
            }
            // TURNS A BOXED STATE BACK INTO THE PLAIN VALUE.
            state.unboxState()
        }
    }
}

// SAME AS [runInScope], BUT A TIMEOUT RAISED BY THIS SCOPE ITSELF IS NOT RETHROWN:
// THE BLOCK'S OWN RESULT IS RETURNED INSTEAD.
@Suppress("UNCHECKED_CAST")
internal fun <T, R> runInScopeUndispatched(
    coroutine: ScopeCoroutine<T>,
    receiver: R,
    block: suspend (R) -> T,
): Any? {
    val result = try {
        if (block !is BaseContinuationImpl) {
            block.startCoroutineIntercepted(receiver, coroutine)
        } else {
            (block as (R, Continuation<T>) -> Any?)(receiver, coroutine)
        }
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED
    } else {
        // RETURN THE FINAL RESULT, OR AWAIT FOR THE STARTED CHILDREN
        val state = coroutine.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) {
            COROUTINE_SUSPENDED
        } else if (state is CompletedExceptionally) {
            val cause = state.cause
            // ANY OTHER CAUSE IS RETHROWN. SO IS A TIMEOUT THAT BELONGS TO ANOTHER COROUTINE, SUCH
            // AS ONE FROM AN ENCLOSING withTimeout.
            if (cause !is TimeoutCancellationException || cause.coroutine !== coroutine) {
                throw cause
            }
            // IF THE BLOCK ITSELF THREW, ITS OWN EXCEPTION IS THROWN RATHER THAN THE TIMEOUT.
            if (result is CompletedExceptionally) {
                throw result.cause
            }
            result
        } else {
            state.unboxState()
        }
    }
}
