/*
 * Confirmation screen that shows the title and message passed as intent extras. OK returns
 * RESULT_OK with EXTRA_CONFIRM set to true. Close finishes without setting a result, so the caller
 * receives Android's default RESULT_CANCELED and no extras.
 */
package ch.belvavio.weatherpremium.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.widget.CircledImageView

class ConfirmDialog : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm)

        // A missing extra yields null, which leaves the view with no text.
        findViewById<AppCompatTextView>(R.id.titleView).text = intent.getStringExtra(EXTRA_TITLE)

        findViewById<AppCompatTextView>(R.id.messageView).text = intent.getStringExtra(EXTRA_MESSAGE)

        findViewById<CircledImageView>(R.id.okBtn).setOnClickListener {
            // The caller can check either RESULT_OK or the EXTRA_CONFIRM boolean.
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CONFIRM, true))
            finish()
        }

        findViewById<CircledImageView>(R.id.closeBtn).setOnClickListener { finish() }
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_CONFIRM = "confirm"
    }
}
