package ch.belvavio.core

/**
 * Base for companion objects that keep one instance, built by creator on the first getInstance
 * call. Later arguments are ignored.
 */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        return instance ?: synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
    }
}
