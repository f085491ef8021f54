// The binding of layout/layout_train_booking_jalrono_money.xml (what the data binding build step would
// generate): the travel money to use, and the travel money max that pays what it leaves.
package modules.apps.train.main.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;

public class LayoutTrainBookingJalronoMoneyBinding extends ViewDataBinding {

    public final CheckBox cbJalronoMoney;
    public final ImageView ivJalronoMoneyInfo;
    public final TextView tvJalronoMoneyMax;
    public final ImageView ivJalronoMoneyMaxInfo;

    private long ixiMoneyMaxUsed;
    private long ixiMoneyMaxBalanceLeft;

    public LayoutTrainBookingJalronoMoneyBinding(Object component, View root) {
        super(component, root, 0);
        cbJalronoMoney = root.findViewById(R.id.cb_jalrono_money);
        ivJalronoMoneyInfo = root.findViewById(R.id.iv_jalrono_money_info);
        tvJalronoMoneyMax = root.findViewById(R.id.tv_jalrono_money_max);
        ivJalronoMoneyMaxInfo = root.findViewById(R.id.iv_jalrono_money_max_info);
    }

    public void setIxiMoneyUsable(long ixiMoneyUsable) {
        cbJalronoMoney.setText(cbJalronoMoney.getContext().getString(R.string.jalrono_money) + " "
                + cbJalronoMoney.getContext().getString(R.string.fare_rs, ixiMoneyUsable));
        cbJalronoMoney.setEnabled(ixiMoneyUsable > 0);
    }

    public void setIxiMoneyChecked(boolean checked) {
        cbJalronoMoney.setChecked(checked);
    }

    public void setIxiMoneyMaxUsable(long ixiMoneyMaxUsable) {
        tvJalronoMoneyMax.setVisibility(ixiMoneyMaxUsable > 0 ? View.VISIBLE : View.GONE);
        ivJalronoMoneyMaxInfo.setVisibility(ixiMoneyMaxUsable > 0 ? View.VISIBLE : View.GONE);
    }

    public void setIxiMoneyMaxUsed(long ixiMoneyMaxUsed) {
        this.ixiMoneyMaxUsed = ixiMoneyMaxUsed;
        showMax();
    }

    public void setIxiMoneyMaxBalanceLeft(long ixiMoneyMaxBalanceLeft) {
        this.ixiMoneyMaxBalanceLeft = ixiMoneyMaxBalanceLeft;
        showMax();
    }

    /** The image of travel money max, which its tooltip shows. */
    public String ixiMoneyMaxImageUrl;

    public void setIxiMoneyMaxImageUrl(String imageUrl) {
        ixiMoneyMaxImageUrl = imageUrl;
    }

    private void showMax() {
        tvJalronoMoneyMax.setText(tvJalronoMoneyMax.getContext().getString(R.string.jalrono_money_max) + " -"
                + tvJalronoMoneyMax.getContext().getString(R.string.fare_rs, ixiMoneyMaxUsed) + " ("
                + tvJalronoMoneyMax.getContext().getString(R.string.fare_rs, ixiMoneyMaxBalanceLeft) + ")");
    }
}
