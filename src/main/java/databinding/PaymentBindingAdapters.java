// What the payment layouts' binding expressions do, for the binding classes beside it: list the
// offers, load a logo, show an amount, list tags.
package databinding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.models.Offers;
import com.squareup.picasso.Picasso;

import java.util.List;

final class PaymentBindingAdapters {

    private PaymentBindingAdapters() {
    }

    /** One row for each line of each offer; the container hides when there is none. */
    static void offers(LinearLayout container, List<Offers> offers) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        if (offers != null) {
            for (Offers offer : offers) {
                for (String text : offer.getOfferText()) {
                    RowPaymentOfferBinding row = RowPaymentOfferBinding.inflate(inflater, container, false);
                    row.tvOffer.setText(text);
                    container.addView(row.getRoot());
                }
            }
        }
        container.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    static void image(ImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(view.getContext()).load(url).into(view);
        }
    }

    static void amount(TextView view, Number amount) {
        view.setText(amount == null ? null : view.getContext().getString(R.string.pmt_amount, amount.toString()));
    }

    static void tags(LinearLayout container, List<String> tags) {
        container.removeAllViews();
        if (tags != null) {
            for (String tag : tags) {
                ItemRecommendedTagBinding item = ItemRecommendedTagBinding.inflate(LayoutInflater.from(container.getContext()), container, false);
                item.setText(tag);
                container.addView(item.getRoot());
            }
        }
    }
}
