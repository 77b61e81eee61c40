/*
 * Rounds a float up to an Int: 2.1f gives 3 and -2.5f gives -2.
 */
package utils

import kotlin.math.ceil

fun Float.ceilToInt(): Int = ceil(this).toInt()
