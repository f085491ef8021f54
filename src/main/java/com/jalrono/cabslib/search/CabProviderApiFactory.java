package com.jalrono.cabslib.search;

import com.jalrono.cabslib.search.models.CabProvider;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.FareEstimate;

import java.util.List;
import java.util.Map;

/**
 * The cab providers whose cabs and fares the phone reads from the provider's own interface (the
 * providers the server marks as mobile scraping). No such provider is built into this app: the
 * server answers for every provider, and an id asked for here is refused as unknown.
 */
public final class CabProviderApiFactory {

    public interface CabProviderApi {
        List<CabResult> getCabResults(CabSearchRequest request, CabProvider provider);

        Map<String, FareEstimate> getFareEstimates(CabSearchRequest request);
    }

    public static CabProviderApi getApi(int providerId) {
        throw new IllegalArgumentException("Invalid provider id:" + providerId);
    }
}
