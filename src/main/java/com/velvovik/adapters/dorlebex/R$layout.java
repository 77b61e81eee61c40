/*
 * Has no members but a private constructor, so outside code cannot instantiate it.
 */
package com.velvovik.adapters.dorlebex;

public final class R$layout {
    private R$layout() {
    }
}
