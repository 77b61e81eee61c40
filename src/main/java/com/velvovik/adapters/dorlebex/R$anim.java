/*
 * Empty final class whose private constructor stops outside code instantiating it.
 */
package com.velvovik.adapters.dorlebex;

public final class R$anim {
    private R$anim() {
    }
}
