/*
 * Singly linked list of unique values with the newest value at the head; callers walk it from
 * getHead through getNext.
 */
package com.velvovik.sdk.base

open class LinkedItemList<T> {

    private var head: Node<T>? = null

    class Node<T>(
        private val value: T,
        private var next: Node<T>?
    ) {
        fun getValue(): T = value

        fun getNext(): Node<T>? = next

        fun setNext(value: Node<T>?) {
            this.next = value
        }
    }

    fun clear() {
        head = null
    }

    fun getHead(): Node<T>? {
        return head
    }

    /**
     * Removing first keeps each value only once, and re-adding a value moves it to the front.
     */
    fun add(value: T) {
        remove(value)
        head = Node(value, head)
    }

    fun remove(value: T) {
        var last: Node<T>? = null
        var node = head
        while (node != null) {
            // Compares with equals, and only the first matching node is unlinked.
            if (node.getValue() == value) {
                if (last == null) {
                    head = node.getNext()
                } else {
                    last.setNext(node.getNext())
                }
                break
            } else {
                last = node
                node = node.getNext()
            }
        }
    }
}
