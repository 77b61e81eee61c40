package com.pollfish.internal.core.observable

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Observable Implementation
 */
class Observable<T> {

  /**
   * Leaves value null until the first setValue call.
   */
  constructor()

  constructor(obj: T) {
    value = obj
  }

  /**
   * Value that can be stored into [Observable]. Whenever the value is updated,
   * subscribers are notified.
   */
  var value: T? = null
    /**
     * Outside code can only change the value through setValue, so every change after construction
     * notifies subscribers. The constructor sets it without notifying.
     */
    private set

  /**
   * Iterating this queue never throws ConcurrentModificationException, so callbacks may subscribe
   * or unsubscribe during a notification. Duplicates are kept, so a callback added twice is
   * notified twice.
   */
  private val valueObservers = ConcurrentLinkedQueue<Callback<T>>()

  /**
   * Update all value observers about the value changes.
   */
  @Suppress("UNCHECKED_CAST")
  private fun notifyObservers() {
    for (observer in valueObservers) {
      // Unchecked cast. This runs only from setValue, right after value is assigned from a T.
      observer.onValueChanged(value as T)
    }
  }

  /**
   * Check whether the provided [Callback] is subscribed.
   * @param liveDataObserver a [Callback] to check whether it is subscribed
   * @return true if has subscribed, otherwise false
   */
  fun isSubscribed(liveDataObserver: Callback<T>) = valueObservers.contains(liveDataObserver)

  /**
   * Remove all the subscribed observers
   */
  fun reset() = valueObservers.clear()

  /**
   * Sets a new value of [T] and notifies all the [Callback] subscribers.
   * @param value a new value of [T] to notify subscribers for
   */
  fun setValue(value: T) {
    this.value = value
    notifyObservers()
  }

  /**
   * Subscribes a [Callback] to this [Observable]
   * @param liveDataObserver a [Callback] to subscribe
   */
  fun subscribe(liveDataObserver: Callback<T>) {
    valueObservers.add(liveDataObserver)
  }

  /**
   * Unsubscribes a [Callback] from this [Observable]
   * @param liveDataObserver a [Callback] to unsubscribe
   */
  fun unsubscribe(liveDataObserver: Callback<T>) {
    valueObservers.remove(liveDataObserver)
  }

  /**
   * [Callback] to be notified whenever the value changes
   */
  interface Callback<T> {
    fun onValueChanged(value: T)
  }
}
