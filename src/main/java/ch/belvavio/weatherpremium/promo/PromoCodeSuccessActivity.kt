/*
 * Confirmation screen for a redeemed promo code; tapping Okay sets RESULT_OK with EXTRA_CONFIRM
 * set to true and closes the screen.
 */
package ch.belvavio.weatherpremium.promo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.weatherpremium.R
import com.google.android.material.button.MaterialButton

class PromoCodeSuccessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_success)

        findViewById<MaterialButton>(R.id.btOkay).setOnClickListener {
            val resultData = Intent()
            resultData.putExtra(EXTRA_CONFIRM, true)
            setResult(Activity.RESULT_OK, resultData)
            finish()
        }
    }

    companion object {
        /**
         * Key of the boolean extra placed in the result intent.
         */
        const val EXTRA_CONFIRM = "confirm"
    }

}
