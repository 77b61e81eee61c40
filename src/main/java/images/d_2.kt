package images

import kotlin.random.Random

/**
 * max + 1 overflows at Int.MAX_VALUE, and nextInt throws when min exceeds max.
 */
object d_2 {
    /**
     * A random number from [min] to [max], both included.
     */
    fun q(min: Int, max: Int): Int = Random.nextInt(min, max + 1)
}
