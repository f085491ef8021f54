package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Hotel implements Serializable {

    private String id;
    private String mId;
    private Integer xId;
    private Integer cityXId;
    private String name;
    private String address;
    private String locality;
    private String cityName;
    private Double latitude;
    private Double longitude;
    private int starRating;
    private String amenities;
    private String fullAmenities;
    private List<Provider> providers = new ArrayList<>();
    private int minPrice;
    private int effectivePrice;
    private int inactivePrice;
    private String currency;
    private List<String> imagesUrls = new ArrayList<>();
    private List<String> descriptions = new ArrayList<>();
    private TripAdvisorData tripAdvisorData;
    private Integer trustYouScore;
    private String trustYouColor;
    private String trustYouTitle;
    private String contactNumber;
    private List<String> contactNumbers = new ArrayList<>();
    private String knowlarityNumber;
    private int ltcCashback;
    private List<Room.Persona> recommendedPersonas = new ArrayList<>();
    private double distanceFromReferenceLocation;
    private String checkIn;
    private String checkOut;
    private String url;
    private int popularity;
    private boolean wishlisted;
    private boolean saved;
    private boolean premium;
    private boolean searchComplete;
    private String landmark;
    private String email;
    private String webSite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public Integer getXId() {
        return xId;
    }

    public void setXId(Integer xId) {
        this.xId = xId;
    }

    public Integer getCityXId() {
        return cityXId;
    }

    public void setCityXId(Integer cityXId) {
        this.cityXId = cityXId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public int getStarRating() {
        return starRating;
    }

    public void setStarRating(int starRating) {
        this.starRating = starRating;
    }

    public String getAmenities() {
        return amenities;
    }

    public void setAmenities(String amenities) {
        this.amenities = amenities;
    }

    public String getFullAmenities() {
        return fullAmenities;
    }

    public void setFullAmenities(String fullAmenities) {
        this.fullAmenities = fullAmenities;
    }

    public List<Provider> getProviders() {
        return providers;
    }

    public void setProviders(List<Provider> providers) {
        this.providers = providers;
    }

    /** The cheapest room price that a provider quotes, else the price the hotel was listed with. */
    public int getMinPrice() {
        Provider cheapest = getCheapestProvider();
        if (cheapest != null) {
            return cheapest.getMinRoomPrice().getPrice();
        }
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getEffectivePrice() {
        return effectivePrice;
    }

    public void setEffectivePrice(int effectivePrice) {
        this.effectivePrice = effectivePrice;
    }

    public int getInactivePrice() {
        return inactivePrice;
    }

    public void setInactivePrice(int inactivePrice) {
        this.inactivePrice = inactivePrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public List<String> getImagesUrls() {
        return imagesUrls;
    }

    public void setImagesUrls(List<String> imagesUrls) {
        this.imagesUrls = imagesUrls;
    }

    public List<String> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(List<String> descriptions) {
        this.descriptions = descriptions;
    }

    public TripAdvisorData getTripAdvisorData() {
        return tripAdvisorData;
    }

    public void setTripAdvisorData(TripAdvisorData tripAdvisorData) {
        this.tripAdvisorData = tripAdvisorData;
    }

    public Integer getTrustYouScore() {
        return trustYouScore;
    }

    public void setTrustYouScore(Integer trustYouScore) {
        this.trustYouScore = trustYouScore;
    }

    public String getTrustYouColor() {
        return trustYouColor;
    }

    public void setTrustYouColor(String trustYouColor) {
        this.trustYouColor = trustYouColor;
    }

    public String getTrustYouTitle() {
        return trustYouTitle;
    }

    public void setTrustYouTitle(String trustYouTitle) {
        this.trustYouTitle = trustYouTitle;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public List<String> getContactNumbers() {
        return contactNumbers;
    }

    public void setContactNumbers(List<String> contactNumbers) {
        this.contactNumbers = contactNumbers;
    }

    public String getKnowlarityNumber() {
        return knowlarityNumber;
    }

    public void setKnowlarityNumber(String knowlarityNumber) {
        this.knowlarityNumber = knowlarityNumber;
    }

    public int getLtcCashback() {
        return ltcCashback;
    }

    public void setLtcCashback(int ltcCashback) {
        this.ltcCashback = ltcCashback;
    }

    public List<Room.Persona> getRecommendedPersonas() {
        return recommendedPersonas;
    }

    public void setRecommendedPersonas(List<Room.Persona> recommendedPersonas) {
        this.recommendedPersonas = recommendedPersonas;
    }

    public double getDistanceFromReferenceLocation() {
        return distanceFromReferenceLocation;
    }

    public void setDistanceFromReferenceLocation(double distanceFromReferenceLocation) {
        this.distanceFromReferenceLocation = distanceFromReferenceLocation;
    }

    public String getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(String checkIn) {
        this.checkIn = checkIn;
    }

    public String getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(String checkOut) {
        this.checkOut = checkOut;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public boolean isWishlisted() {
        return wishlisted;
    }

    public void setWishlisted(boolean wishlisted) {
        this.wishlisted = wishlisted;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isSearchComplete() {
        return searchComplete;
    }

    public void setSearchComplete(boolean searchComplete) {
        this.searchComplete = searchComplete;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public boolean hasProviders() {
        return providers != null && !providers.isEmpty();
    }

    /** True once a provider has quoted at least one room price. */
    public boolean isPricesAvailable() {
        return getCheapestProvider() != null;
    }

    /** The provider whose cheapest room costs least; null while no provider has a price. */
    public Provider getCheapestProvider() {
        Provider cheapest = null;
        if (providers != null) {
            for (Provider provider : providers) {
                if (provider.getRoomPrices() != null && !provider.getRoomPrices().isEmpty()
                        && (cheapest == null || provider.getMinRoomPrice().getPrice() < cheapest.getMinRoomPrice().getPrice())) {
                    cheapest = provider;
                }
            }
        }
        return cheapest;
    }
}
