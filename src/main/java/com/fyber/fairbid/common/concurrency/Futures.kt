/*
 * Kotlin entry points over FutureUtils, compiled into a class named Futures so that Java sees them
 * as static methods. anyOf is the only one with logic of its own; the rest delegate directly.
 */
@file:JvmName("Futures")

package com.fyber.fairbid.common.concurrency

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

fun <T> withTimeout(future: SettableFuture<T>, executor: ScheduledExecutorService, timeout: Long, unit: TimeUnit): SettableFuture<T> =
    FutureUtils.withTimeout(future, executor, timeout, unit)

/**
 * Takes the timeout as an Int and widens it to Long; otherwise it behaves like the top-level form.
 */
fun <T> SettableFuture<T>.withTimeout(executor: ScheduledExecutorService, timeout: Int, unit: TimeUnit): SettableFuture<T> =
    FutureUtils.withTimeout(this, executor, timeout.toLong(), unit)

fun <T> SettableFuture<T>.getOrDefault(default: T?): T? = FutureUtils.getOrDefault(this, default)

/**
 * Accepts null, for which FutureUtils.isTimeout returns false because its loop never starts.
 */
fun Throwable?.isTimeout(): Boolean = FutureUtils.isTimeout(this)

fun Throwable.isTimeoutException(): Boolean = FutureUtils.isTimeout(this)

/** Completes target with this future's result. */
fun <T> SettableFuture<T>.bindFutures(target: SettableFuture<T>, executor: ScheduledExecutorService) =
    FutureUtils.propagate(this, target, executor)

/** Completes with true once the first of the futures completes. */
fun anyOf(executor: ScheduledExecutorService, vararg futures: SettableFuture<*>): SettableFuture<Boolean> {
    // With no futures, the result never completes.
    val result = SettableFuture.create<Boolean>()
    // Only the first completion sets the result; later calls to set return false. A future that
    // fails or is cancelled also counts as completed.
    futures.forEach { future -> future.addListener({ result.set(true) }, executor) }
    return result
}
