package io.fenteno.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener

import io.fenteno.ext.PLYLogger

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object RetryPolicy {
    // Number of retry attempts before giving up
    private const val MAX_RETRY = 5

    // Fixed delay in milliseconds between connection retries
    private const val BASE_DELAY_MILLIS = 1_000L

    // Delay in milliseconds before running a task when billing is not ready
    private const val TASK_DELAY_MILLIS = 2_000L

    // Counter of connection retry attempts
    private var retryCounter = AtomicInteger(1)

    /**
     * A SupervisorJob keeps one failed retry from cancelling the shared scope. This handler logs
     * throwables that are not RuntimeExceptions.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        PLYLogger.e("[RetryPolicy] Coroutine exception handled: ${exception.message}")
    }
    // Coroutine scope for retry operations
    private val coroutineScope =
            CoroutineScope(SupervisorJob() + Dispatchers.IO + coroutineExceptionHandler)

    // Job reference to the currently running retry
    @Volatile private var retryJob: Job? = null

    /**
     * Resets the connection retry counter to 1.
     */
    fun resetConnectionRetryPolicyCounter() {
        retryCounter.set(1)
        PLYLogger.d("[RetryPolicy] Connection retry counter reset to 1.")
    }

    /**
     * Runs [block] repeatedly, waiting [BASE_DELAY_MILLIS] before each attempt, until
     * [MAX_RETRY] attempts have been made or [block] throws.
     *
     * Does nothing if a retry is already in progress.
     */
    fun connectionRetryPolicy(block: () -> Unit) {
        // Only an active job blocks a new run. A finished, cancelled or null job lets a new loop
        // start with its own attempt count.
        retryJob?.takeIf { it.isActive }?.let {
            PLYLogger.d("[RetryPolicy] Connection retry already in progress.")
            return
        }

        // Each pass waits BASE_DELAY_MILLIS and then runs block once, so block runs five times at
        // about 1, 2, 3, 4 and 5 seconds after launch. The job ends when numberOfAttempts reaches
        // 6. Block is not checked for success, so it keeps being called until the limit unless it
        // throws.
        retryJob =
                coroutineScope.launch {
                    // Start from 1
                    var numberOfAttempts = 1
                    // This flag alternates the loop between a wait phase and a run phase, so every
                    // call to block follows a delay.
                    var retry = false

                    while (true) {
                        if (retry) {
                            try {
                                // Execute the provided block after waiting
                                block()
                                numberOfAttempts++
                                retry = false
                            } catch (exception: RuntimeException) {
                                PLYLogger.e(
                                        "[RetryPolicy] Fatal error during connection retry, stopping retries.",
                                        exception
                                )
                                // The job completes here, so the next connectionRetryPolicy call
                                // can start again.
                                break // Exit loop on fatal error
                            }
                        } else {
                            // Check if retry count exceeded the maximum attempts
                            if (numberOfAttempts > MAX_RETRY) {
                                PLYLogger.d(
                                        "[RetryPolicy] Maximum connection retry attempts reached. Stopping."
                                )
                                break // Exit loop if max attempts reached
                            }

                            PLYLogger.d(
                                    "[RetryPolicy] Connection retry attempt: $numberOfAttempts. " +
                                            "Waiting for $BASE_DELAY_MILLIS ms."
                            )
                            // Wait before retrying
                            delay(BASE_DELAY_MILLIS)

                            retry = true
                        }
                    }
                }
    }

    /**
     * Cancel the ongoing connection retry if necessary.
     */
    fun cancelConnectionRetryPolicy() {
        // Cancellation is only observed at delay, so a block that is already running finishes
        // first.
        retryJob?.cancel()
        retryJob = null
        PLYLogger.d("[RetryPolicy] Connection retry cancelled.")
    }

    /**
     * Executes [task] in [scope].
     *
     * If the BillingClient is not ready, a connection is started first and the task runs
     * after waiting for [TASK_DELAY_MILLIS].
     *
     * @param billingClient The BillingClient instance to check readiness.
     * @param listener The state listener to handle connection state changes.
     * @param scope The scope the task is launched in.
     * @param task The task to execute.
     */
    internal fun taskExecutionRetryPolicy(
            billingClient: BillingClient,
            listener: BillingClientStateListener,
            scope: CoroutineScope,
            task: () -> Unit,
    ) {
        // The task follows the caller's scope, not the retry scope.
        scope.launch {
            try {
                // Start a connection if not ready, then delay before executing the task
                if (!billingClient.isReady) {
                    // The listener callback is not awaited. After the fixed delay the task runs
                    // whether or not the connection succeeded.
                    billingClient.startConnection(listener)
                    // Wait briefly before running the provided task
                    delay(TASK_DELAY_MILLIS)
                }
                // Execute the provided task
                task()
            } catch (exception: RuntimeException) {
                PLYLogger.e(
                        "[RetryPolicy] Fatal error during task execution retry, aborting.",
                        exception
                )
            }
        }
    }
}
