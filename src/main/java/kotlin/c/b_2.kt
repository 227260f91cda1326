/*
 * Hands each thread its own java.util.Random, made on first use, to the delegating base class.
 */
package kotlin.c

internal class b_2 : a_2() {
    private val implStorage = object : ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random = java.util.Random()
    }

    override fun a(): java.util.Random = implStorage.get()
}
