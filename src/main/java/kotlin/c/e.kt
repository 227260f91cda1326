/*
 * Draws a random int in range through the half-open a(from, until). When range.b() + 1 would
 * overflow, both bounds move down by one and 1 is added back to the result. It also holds the
 * empty-range check and its message.
 */
package kotlin.c

fun d.a(range: kotlin.d.c): Int {
    if (range.e())
        throw IllegalArgumentException("Cannot get random in empty range: $range")

    return if (range.b() < Int.MAX_VALUE)
        this.a(range.a(), range.b() + 1)
    else if (range.a() > Int.MIN_VALUE)
        this.a(range.a() - 1, range.b()) + 1
    else
        b()
}

internal fun b(from: Int, until: Int) {
    require (until > from) { a(from, until) }
}

internal fun a(from: Any, until: Any): String =
        "Random range is empty: [$from, $until)."

/**
 * The mask (-bitCount) shr 31 is zero only when bitCount is 0, so that case yields 0, whereas ushr
 * 32 alone would return the value unchanged.
 */
internal fun Int.a(bitCount: Int): Int =
    this.ushr(32 - bitCount) and (-bitCount).shr(31)
