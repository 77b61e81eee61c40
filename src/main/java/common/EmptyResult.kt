package common

/**
 * The value of a step that succeeds with nothing to hand on.
 */
typealias EmptyResult = Unit
