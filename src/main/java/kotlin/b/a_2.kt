/*
 * Creates a thread that runs block, sets only the options it was given and returns it, started
 * unless start is false.
 */
package kotlin.b

public fun a(
        start: Boolean = true,
        isDaemon: Boolean = false,
        contextClassLoader: ClassLoader? = null,
        name: String? = null, priority: Int = -1,
        block: () -> Unit
): Thread {

    val thread = object : Thread() {
        public override fun run() {
            block()
        }
    }

    // These settings come before start, because a thread that is already running cannot be made a
    // daemon.
    if (isDaemon)
        thread.isDaemon = true

    if (priority > 0)
        thread.priority = priority

    if (name != null)
        thread.setName(name)

    if (contextClassLoader != null)
        thread.contextClassLoader = contextClassLoader

    if (start)
        thread.start()

    return thread
}
