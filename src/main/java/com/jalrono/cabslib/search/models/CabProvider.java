/*
 * Describes one cab provider: its id and name, its online and scraping flags, icons, app package
 * names, booking capabilities, contact numbers, and a map of products keyed by integer. Most
 * members are plain state. A few reads derive answers from it. getPhoneNumber picks the first
 * contact, isFareEstimateEnabled follows online, and hasSeparateFareEstimate follows
 * mobileScraping. findFirstProduct returns whichever product the given map yields first. CabResult
 * uses getProductMap and findFirstProduct to find rates and ratings for a result, so the product
 * map must be filled before those CabResult methods run.
 */
package com.jalrono.cabslib.search.models;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class CabProvider implements Serializable
{

    /**
     * A fixed serialVersionUID keeps serialized providers readable across builds; changing it
     * breaks deserialization of stored instances.
     */
    private static final long serialVersionUID = 8374380921109976966L;
    private long cabProviderId;
    private String cabProviderName;
    /**
     * online and offline are separate fields and nothing here keeps them opposite, so both can be
     * true or both false.
     */
    private boolean online;
    private boolean enabled;
    private boolean mobileScraping;
    private String providerIcon;
    private String playStoreUrl;
    private Map<String, String> packageNames;
    private boolean serverBookingSupported;
    private String termsAndConditions;
    private boolean offline;
    /**
     * CabResult looks products up here with productType.getProductType() as the key, so keys must
     * match those product type values.
     */
    private Map<Integer, Product> productMap;
    private CountryToContactNumber countryToContactNumber;
    private String cancellationUrl;
    private PromotionalInfo promotionalInfo;
    private boolean myfSearch;
    private boolean premium;
    private boolean cancellationReasonRequired;
    private String promoText;
    private boolean rideTrackingSupported;
    private boolean paymentMethodSupported;
    private boolean couponSupported;
    private SurchargeConfirmUIType surchargeConfirmUIType;
    private boolean refundable;
    private String signupURL;
    private String authUrl;
    private boolean rideNow;
    private boolean rideLater;
    /**
     * A provider built with the no-argument constructor reports SERVER until setBookingType is
     * called.
     */
    private BookingType bookingType = BookingType.SERVER;


    public boolean isRideTrackingSupported() {
        return rideTrackingSupported;
    }

    public void setRideTrackingSupported(boolean rideTrackingSupported) {
        this.rideTrackingSupported = rideTrackingSupported;
    }

    public boolean isPaymentMethodSupported() {
        return paymentMethodSupported;
    }

    public void setPaymentMethodSupported(boolean paymentMethodSupported) {
        this.paymentMethodSupported = paymentMethodSupported;
    }

    public void setSurchargeConfirmUIType(SurchargeConfirmUIType surchargeConfirmUIType) {
        this.surchargeConfirmUIType = surchargeConfirmUIType;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    public boolean isCouponSupported() {
        return couponSupported;
    }

    public void setCouponSupported(boolean couponSupported) {
        this.couponSupported = couponSupported;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getSignupURL() {
        return signupURL;
    }

    public void setSignupURL(String signupURL) {
        this.signupURL = signupURL;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setBookingType(BookingType bookingType) {
        this.bookingType = bookingType;
    }

    public void setRideNow(boolean rideNow) {
        this.rideNow = rideNow;
    }

    public void setRideLater(boolean rideLater) {
        this.rideLater = rideLater;
    }

    public Map<Integer, Product> getProductMap() {
        return productMap;
    }

    public void setProductMap(Map<Integer, Product> productMap) {
        this.productMap = productMap;
    }

    /**
     * Java serialization stores enum constants by name, so renaming a constant breaks reading
     * providers saved with the old name.
     */
    public enum SurchargeConfirmUIType {
        POPUP, WEBVIEW
    }

    public enum BookingType {
        SERVER, APP, DEEPLINK, WEBVIEW
    }

    public CountryToContactNumber getCountryToContactNumber() {
        return countryToContactNumber;
    }

    public void setCountryToContactNumber(CountryToContactNumber countryToContactNumber) {
        this.countryToContactNumber = countryToContactNumber;
    }

    public String getProviderIcon() {
        return providerIcon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setProviderIcon(String providerIcon) {
        this.providerIcon = providerIcon;
    }

    public long getCabProviderId() {
        return cabProviderId;
    }

    public void setCabProviderId(long cabProviderId) {
        this.cabProviderId = cabProviderId;
    }

    public String getCabProviderName() {
        return cabProviderName;
    }

    public void setCabProviderName(String cabProviderName) {
        this.cabProviderName = cabProviderName;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }

    public void setPlayStoreUrl(String playStoreUrl) {
        this.playStoreUrl = playStoreUrl;
    }

    public Map<String, String> getPackageNames() {
        return packageNames;
    }

    public void setPackageNames(Map<String, String> packageNames) {
        this.packageNames = packageNames;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isMobileScraping() {
        return mobileScraping;
    }

    public void setMobileScraping(boolean mobileScraping) {
        this.mobileScraping = mobileScraping;
    }

    public void setServerBookingSupported(boolean serverBookingSupported) {
        this.serverBookingSupported = serverBookingSupported;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public void setCancellationUrl(String cancellationUrl) {
        this.cancellationUrl = cancellationUrl;
    }

    public PromotionalInfo getPromotionalInfo() {
        return promotionalInfo;
    }

    public void setPromotionalInfo(PromotionalInfo promotionalInfo) {
        this.promotionalInfo = promotionalInfo;
    }

    public boolean isMyfSearch() {
        return myfSearch;
    }

    public void setMyfSearch(boolean myfSearch) {
        this.myfSearch = myfSearch;
    }

    /**
     * This reads the map passed in, not the productMap field; CabResult passes getProductMap().
     * "First" follows the map's iteration order, which for a HashMap is not insertion order. An
     * empty map returns null. A null map throws NullPointerException at entrySet().
     */
    public Product findFirstProduct(Map<Integer, Product> productMap) {
        Product product;
        Iterator<Map.Entry<Integer, Product>> iterator = productMap.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<Integer, Product> next = iterator.next();
            product = next.getValue();
        } else {
            product = null;
        }
        return product;
    }

    /**
     * The provider's first contact number for the search's country, or null.
     */
    public String getPhoneNumber() {
        // Each link in the chain is checked for null, so a missing mapping, a null list or an
        // empty list all return null. Only entry 0 is read, its prefix and type are ignored, and
        // its number may itself be null.
        if (countryToContactNumber != null && countryToContactNumber.getCabProviderContactList() != null
                && !countryToContactNumber.getCabProviderContactList().isEmpty()) {
            return countryToContactNumber.getCabProviderContactList().get(0).getNumber();
        }
        return null;
    }

    /**
     * Online providers give fare estimates; offline ones are listed only.
     */
    public boolean isFareEstimateEnabled() {
        // This returns online alone; the separate offline flag plays no part.
        return online;
    }

    /**
     * Providers read from the phone (mobile scraping) give their fare estimates one by one rather
     * than through the server's fare poll.
     */
    public boolean hasSeparateFareEstimate() {
        // This returns mobileScraping alone, independent of online.
        return mobileScraping;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isCancellationReasonRequired() {
        return cancellationReasonRequired;
    }

    public void setCancellationReasonRequired(boolean cancellationReasonRequired) {
        this.cancellationReasonRequired = cancellationReasonRequired;
    }

    public String getPromoText() {
        return promoText;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }
}
