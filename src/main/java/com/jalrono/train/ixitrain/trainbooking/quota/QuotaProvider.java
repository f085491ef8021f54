package com.jalrono.train.ixitrain.trainbooking.quota;

import android.content.Context;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Quota;

import java.util.ArrayList;
import java.util.List;

/** The quotas a train search offers, general first. */
public class QuotaProvider {

    private static final QuotaProvider INSTANCE = new QuotaProvider();

    public static QuotaProvider getInstance() {
        return INSTANCE;
    }

    public List<Quota> getQuotas(Context context) {
        List<Quota> quotas = new ArrayList<>();
        quotas.add(new Quota("GN", context.getString(R.string.general_quota)));
        quotas.add(new Quota("TQ", context.getString(R.string.tatkal_quota)));
        quotas.add(new Quota("PT", context.getString(R.string.premium_tatkal_quota)));
        quotas.add(new Quota("LD", context.getString(R.string.ladies_quota)));
        return quotas;
    }
}
