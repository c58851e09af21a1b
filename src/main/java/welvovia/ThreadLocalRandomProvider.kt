package welvovia

import java.util.Random

internal class ThreadLocalRandomProvider : RandomProvider() {
    // Holds a separate Random for each thread.
    @JvmField
    val threadLocalRandom = RandomThreadLocal(0)

    /**
     * Returns the calling thread's own instance, so no locking is needed here.
     */
    override val random: Random
        get() = threadLocalRandom.get() as Random
}
