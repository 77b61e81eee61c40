/*
 * Has no members but a private constructor, so outside code cannot instantiate it.
 */
package com.velvovik.adapters.chartboost;

public final class R$id {
    private R$id() {
    }
}
