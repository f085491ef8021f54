package cardicons

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.payment.card.Card

/** The icon of a card brand; none for a brand not known. */
object CardBrandIcons {
    @JvmStatic
    fun getIcon(context: Context, brand: Card.CardBrand): Drawable? {
        val res = when (brand) {
            Card.CardBrand.VISA -> R.drawable.pmt_card_visa
            Card.CardBrand.MASTERCARD, Card.CardBrand.MAESTRO -> R.drawable.pmt_card_mastercard
            Card.CardBrand.RUPAY -> R.drawable.pmt_card_rupay
            Card.CardBrand.UNKNOWN -> return null
            else -> R.drawable.pmt_card_other
        }
        return ContextCompat.getDrawable(context, res)
    }
}
