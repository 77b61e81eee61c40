/*
 * Has no members but a private constructor, so outside code cannot instantiate it.
 */
package com.velvovik.adapters.exchange;

public final class R$color {
    private R$color() {
    }
}
