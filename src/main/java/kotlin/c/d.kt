package kotlin.c

abstract class d {
    abstract fun a(bitCount: Int): Int

    open fun b(): Int = a(32)

    /**
     * n overflows to a negative value when the range holds more than Int.MAX_VALUE values.
     * Int.MIN_VALUE means exactly 2^31, a power of two.
     */
    open fun a(from: Int, until: Int): Int {
        kotlin.c.b(from, until)

        val n = until - from

        if (n > 0 || n == Int.MIN_VALUE) {
            if ((n and -n) == n) {
                // n is a power of 2
                return from + a(kotlin.c.c.a(n))
            } else {
                // n is not a power of 2
                while (true) {
                    // Divide by 2 ensuring non-negative integer
                    val bits = b() ushr 1
                    val value = bits % n

                    // This sum goes negative only when bits lies in the last partial block of n;
                    // rejecting those keeps every value equally likely.
                    if ((bits - value + (n - 1)) >= 0)
                        return from + value
                }
            }
        } else {
            // range is positive and wider than Int.MAX_VALUE, i.e. 2^31 or more elements
            while (true) {
                // The range covers at least half of all Ints, so few retries are expected.
                val number = b()

                if (number >= from && number < until)
                    return number
            }
        }
    }

    object a_2 : d() {
        override fun a(bitCount: Int) = d.a(bitCount)

    }

    /**
     * Forwards every call to c, so c's overrides replace the defaults.
     */
    companion object b_2 : d() {
        private val c = kotlin.internal.b_2.a.a()

        // Exposed as a static field of the outer class.
        @JvmField
        val a: d.a_2 = d.a_2

        override fun a(bitCount: Int) = c.a(bitCount)

        override fun b(): Int = c.b()

        override fun a(from: Int, until: Int): Int {
            return c.a(from, until)
        }
    }
}
