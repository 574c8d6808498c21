/*
 * Lets the user type a promo code and grants premium status when the code matches and the
 * promotion window is open. On success it saves the status, starts PromoCodeSuccessActivity and
 * finishes with RESULT_OK; otherwise it shows a warning toast and stays open.
 */
package ch.belvavio.weatherpremium.promo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.weatherpremium.R
import ch.belvavio.weatherpremium.utility.PreferenceHelper
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class PromotionInputActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promo_input)
        findViewById<MaterialButton>(R.id.btRedeem).setOnClickListener {
            // Trimming and lowercasing, together with lowercasing the stored code, make the match
            // ignore case and outer spaces, so " ABC " matches "abc".
            val input = findViewById<TextInputEditText>(R.id.etToken).text.toString()
                .trim().toLowerCase()
            // All three checks must pass; blank input is refused even before it is compared with
            // the stored code.
            if (isDateBetweenPromotion() && !input.isBlank() && input == getString(R.string.promo_code).toLowerCase()) {
                PreferenceHelper.savePremiumStatus(this, true)
                startActivity(
                    Intent(
                        this,
                        PromoCodeSuccessActivity::class.java
                    )
                )
                // The result is set before finish so the caller receives RESULT_OK, while the
                // success screen started above stays on top.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            } else {
                RepeatSafeToast.show(this.applicationContext, getString(R.string.promo_warning))
            }
        }
    }

}
