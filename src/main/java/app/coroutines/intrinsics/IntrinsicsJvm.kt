/*
 * Builds and starts coroutines from suspend lambdas that take one receiver. The continuation class
 * is chosen by two checks: whether the block is a compiled state machine, and whether the
 * completion's context is empty. createCoroutine returns an unstarted continuation whose first
 * resume runs the block. startCoroutineIntercepted runs the block at once on a wrapped completion.
 * The suppressions let this code extend the standard library's internal continuation classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.Result

fun <R, T> (suspend (R) -> T).createCoroutine(
    receiver: R,
    completion: Continuation<T>,
): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas extend BaseContinuationImpl and build their own state machine
    // through create.
    return if (this is BaseContinuationImpl) {
        create(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        // An empty context uses the restricted base, which accepts only EmptyCoroutineContext. Any
        // other context needs ContinuationImpl.
        if (context === EmptyCoroutineContext) {
            CreateCoroutine(probeCompletion, this, receiver)
        } else {
            CreateCoroutineInContext(probeCompletion, context, this, receiver)
        }
    }
}

internal fun <T> wrapContinuation(completion: Continuation<T>): Continuation<T> =
    if (completion.context === EmptyCoroutineContext) {
        DirectContinuation(completion)
    } else {
        ContextContinuation(completion, completion.context)
    }

/**
 * Only a ContinuationImpl can carry an interceptor. Any other continuation comes back unchanged.
 */
fun <T> Continuation<T>.intercept(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this

// Invokes the block directly on a wrapped completion; no dispatcher interception happens here.
@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend (R) -> T).startCoroutineIntercepted(
    receiver: R,
    completion: Continuation<T>,
): Any? {
    val probeCompletion = wrapContinuation(probeCoroutineCreated(completion))
    // The cast calls the lambda's two-argument invoke, so the result is either COROUTINE_SUSPENDED
    // or the block's value.
    return (this as (R, Continuation<T>) -> Any?)(receiver, probeCompletion)
}

@Suppress("UNCHECKED_CAST")
internal class DirectContinuation<T>(
    completion: Continuation<T>,
) : RestrictedContinuationImpl(completion as Continuation<Any?>) {
    /**
     * Rethrows a failed result. Otherwise it passes the success value up to the completion.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        return result.getOrNull()
    }
}

@Suppress("UNCHECKED_CAST")
internal class ContextContinuation<T>(
    completion: Continuation<T>,
    context: CoroutineContext,
) : ContinuationImpl(completion as Continuation<Any?>, context) {
    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        return result.getOrNull()
    }
}

@Suppress("UNCHECKED_CAST")
internal class CreateCoroutine<R, T>(
    completion: Continuation<T>,
    val block: suspend (R) -> T,
    val receiver: R,
) : RestrictedContinuationImpl(completion as Continuation<Any?>) {
    /**
     * Starts at 0 before the first resume, becomes 1 while the block runs, and becomes 2 once its
     * result has come back.
     */
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                label = 1
                // A failure resumed into a coroutine that has not started is thrown before the
                // block is called.
                result.getOrThrow()
                val nextBlock = block as (R, Continuation<T>) -> Any?
                nextBlock(receiver, this)
            }
            1 -> {
                label = 2
                // Runs after the block resumes from a suspension. Its value, or its rethrown
                // failure, then completes the outer completion.
                result.getOrThrow()
            }
            else -> {
                // A third resume reaches here and fails.
                illegalState()
            }
        }
}

@Suppress("UNCHECKED_CAST")
internal class CreateCoroutineInContext<R, T>(
    completion: Continuation<T>,
    context: CoroutineContext,
    val block: suspend (R) -> T,
    val receiver: R,
) : ContinuationImpl(completion as Continuation<Any?>, context) {
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                label = 1
                result.getOrThrow()
                val nextBlock = block as (R, Continuation<T>) -> Any?
                nextBlock(receiver, this)
            }
            1 -> {
                label = 2
                result.getOrThrow()
            }
            else -> {
                illegalState()
            }
        }
}

private fun illegalState(): Nothing {
    error("This coroutine had already completed")
}
