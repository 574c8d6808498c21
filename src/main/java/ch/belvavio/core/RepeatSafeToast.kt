package ch.belvavio.core

import android.content.Context
import android.widget.Toast

/**
 * Shows one toast at a time: a new one replaces the one on screen.
 */
object RepeatSafeToast {

    private var toast: Toast? = null

    fun show(context: Context, text: String) {
        toast?.cancel()
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT).apply { show() }
    }
}
