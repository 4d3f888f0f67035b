/*
 * Checks RetryPolicy's connection retries and its task runner against the stub BillingClient,
 * which turns ready as soon as startConnection is called. RetryPolicy is a singleton, so a cancel
 * follows each test and keeps a live run from reaching the next test.
 */
package io.fenteno.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RetryPolicyTest {

    @After
    fun cancel() {
        RetryPolicy.cancelConnectionRetryPolicy()
    }

    @Test
    fun connectionRetryRunsFiveTimesAndIgnoresASecondCall() {
        val calls = AtomicInteger()
        val ignored = AtomicInteger()
        RetryPolicy.connectionRetryPolicy { calls.incrementAndGet() }
        RetryPolicy.connectionRetryPolicy { ignored.incrementAndGet() }
        // The test expects exactly five runs within seven seconds, and no run of the block given
        // while the first run was live.
        Thread.sleep(7_000)
        assertEquals(5, calls.get())
        assertEquals(0, ignored.get())
    }

    @Test
    fun connectionRetryStopsOnRuntimeExceptionAndOnCancel() {
        val failures = AtomicInteger()
        // An IllegalStateException from the block ends the run after one call.
        RetryPolicy.connectionRetryPolicy { failures.incrementAndGet(); throw IllegalStateException("fatal") }
        Thread.sleep(2_500)
        assertEquals(1, failures.get())

        // The failed run is over, so a new one starts; a cancel from its first call stops it.
        val calls = AtomicInteger()
        RetryPolicy.connectionRetryPolicy { calls.incrementAndGet(); RetryPolicy.cancelConnectionRetryPolicy() }
        Thread.sleep(2_500)
        assertEquals(1, calls.get())
    }

    /**
     * JUnit makes a new instance for each test, so this counter starts at zero in each test.
     */
    private val connections = AtomicInteger()
    private val listener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            connections.incrementAndGet()
        }
    }

    @Test
    fun taskRunsOnAReadyClientAndConnectsOneThatIsNot() {
        val client = BillingClient()
        val tasks = AtomicInteger()
        runBlocking { RetryPolicy.taskExecutionRetryPolicy(client, listener, this) { tasks.incrementAndGet() } }
        // The new client was not ready, so the policy connected it once and ran the task.
        assertEquals(1, connections.get())
        assertEquals(1, tasks.get())

        runBlocking { RetryPolicy.taskExecutionRetryPolicy(client, listener, this) { tasks.incrementAndGet() } }
        // The client is already ready, so it is not connected again.
        assertEquals(1, connections.get())
        assertEquals(2, tasks.get())
    }

    @Test
    fun aTaskThatThrowsIsLogged() {
        val client = BillingClient().apply { startConnection(listener) }
        // The client is connected up front, so only the throwing task is under test; the assertion
        // runs only if its exception does not escape runBlocking.
        runBlocking { RetryPolicy.taskExecutionRetryPolicy(client, listener, this) { throw IllegalStateException("boom") } }
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("task execution") && it.throwable?.message == "boom" })
    }
}
