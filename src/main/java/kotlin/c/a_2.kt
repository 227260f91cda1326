package kotlin.c

/** Implementation that delegates to a [java.util.Random] instance. */
internal abstract class a_2 : d() {

    abstract fun a(): java.util.Random

    /**
     * Keeps the top bitCount bits of a single nextInt() call.
     */
    override fun a(bitCount: Int): Int {
        return a().nextInt().a(bitCount)
    }

    override fun b(): Int {
        return a().nextInt()
    }
}
