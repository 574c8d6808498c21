/*
 * Warning screen shown before a custom location is set, with fixed title and message strings. OK
 * opens WeatherConfigActivity with the "is_requesting_custom_location" extra set to true and
 * closes this screen. Close just finishes, and neither button sets a result.
 */
package ch.belvavio.weatherpremium.config

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.widget.CircledImageView

class CustomLocationWarning : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_loc_warning)

        findViewById<AppCompatTextView>(R.id.titleView).text = getString(R.string.custom_loc_warn_title)
        findViewById<AppCompatTextView>(R.id.messageView).text = getString(R.string.custom_loc_warn_description)

        findViewById<CircledImageView>(R.id.okBtn).setOnClickListener {
            // finish runs right after startActivity, so back from the location screen skips this
            // warning.
            startActivity(Intent(this, WeatherConfigActivity::class.java).putExtra("is_requesting_custom_location", true))
            finish()
        }
        findViewById<CircledImageView>(R.id.closeBtn).setOnClickListener { finish() }
    }
}
