/*
 * Serializable model of one holiday package: title and images, duration, destinations, day-by-day
 * itineraries, hotels, prices, policies and a set of feature flags. It is filled through setters
 * and read by screens and by PackageTracker.trackDetail. trackDetail uses title, destinations,
 * packagePrices or displayRates, packageDuration and oid. setMainThumbUrl is the only setter that
 * transforms its input. Every other accessor stores and returns references unchanged, so the list
 * getters expose the stored list itself.
 */
package com.jalrono.lib.packages.common.entity;

import com.jalrono.lib.utils.UrlUtils;

import java.io.Serializable;
import java.util.List;

public class HolidayPackage implements Serializable
{
    /**
     * Fixed so that serialized packages stay readable after compatible changes to the fields.
     * Changing it makes older serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 7116077083380171260L;

    private String title;

    private String mainThumbUrl;

    private String branch;

    private long jalronoDestinationOid;

    private List<String> parents;

    private String shortDescription;

    private String providerDeeplink;

    /**
     * May stay null; PackageTracker.trackDetail calls getNumDays on it without a check.
     */
    private PackageDuration packageDuration;

    private List<String> inclusions;

    /**
     * Order matters to PackageTracker, which reports only element 0 as the destination and
     * country.
     */
    private List<PackageDestination> destinations;

    private List<Itinerary> itineraries;

    private List<String> packageTransport;

    private List<String> holidayThemes;

    private List<PackageHotel> packageHotels;

    private List<PackageImage> packageImages;

    /**
     * The primary price list. When it is null or empty, displayRates is the price PackageTracker
     * reports.
     */
    private List<PackagePrice> packagePrices;

    private String cancellationPolicy;

    private List<String> conditions;

    private boolean containsFlight;

    private boolean onlyOnlineBookable;

    private List<String> categories;

    /**
     * A plain long rather than a PackagePrice, and 0 when never set. It is the fallback price when
     * packagePrices has nothing.
     */
    private long displayRates;

    private String mealsDescription;

    private String sightSeeingDescription;

    private String airportTransferDescription;

    /**
     * A single image kept apart from packageImages; nothing here ties it to an entry in that list.
     */
    private PackageImage keyImage;

    private boolean airportTaxesApplicable;

    private boolean airportTransferIncluded;

    private boolean bookableOnline;

    private boolean tourOperator;

    private boolean honeymoonPackage;

    private boolean meals;

    private boolean sightSeeingIncluded;

    private boolean recommendedByProvider;

    private boolean visaOnArrival;

    private boolean visaChargesIncluded;

    private boolean honeymoonDeal;

    private List<String> cancellationPolicies;

    private int upToStarRating;

    private String id;

    /**
     * A numeric id stored alongside the String id; the two are set independently and not kept
     * consistent. It is 0 when unset, and PackageTracker sends it as a string, so an unset package
     * reports Package ID "0".
     */
    private long oid;

    private int maxRatedHotel;

    private long onlineDiscount;

    /**
     * Separate from packagePrices; setting it neither adds to that list nor checks against it.
     */
    private PackagePrice selectedPrice;

    private boolean similarPackageItinerary;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getMainThumbUrl()
    {
        return mainThumbUrl;
    }

    /**
     * Stores UrlUtils.encode(mainThumbUrl), so getMainThumbUrl returns the encoded form rather
     * than the argument. An already encoded URL passed here is run through encode again.
     */
    public void setMainThumbUrl(String mainThumbUrl)
    {
        this.mainThumbUrl = UrlUtils.encode(mainThumbUrl);
    }

    public void setBranch(String branch)
    {
        this.branch = branch;
    }

    public void setJalronoDestinationOid(long jalronoDestinationOid)
    {
        this.jalronoDestinationOid = jalronoDestinationOid;
    }

    public void setParents(List<String> parents)
    {
        this.parents = parents;
    }

    public void setShortDescription(String shortDescription)
    {
        this.shortDescription = shortDescription;
    }

    public PackageDuration getPackageDuration()
    {
        return packageDuration;
    }

    public void setPackageDuration(PackageDuration packageDuration)
    {
        this.packageDuration = packageDuration;
    }

    public List<String> getInclusions()
    {
        return inclusions;
    }

    public void setInclusions(List<String> inclusions)
    {
        this.inclusions = inclusions;
    }

    public List<PackageDestination> getDestinations()
    {
        return destinations;
    }

    public void setDestinations(List<PackageDestination> destinations)
    {
        this.destinations = destinations;
    }

    public List<Itinerary> getItineraries()
    {
        return itineraries;
    }

    public void setItineraries(List<Itinerary> itineraries)
    {
        this.itineraries = itineraries;
    }

    public List<String> getPackageTransport()
    {
        return packageTransport;
    }

    public void setPackageTransport(List<String> packageTransport)
    {
        this.packageTransport = packageTransport;
    }

    public void setHolidayThemes(List<String> holidayThemes)
    {
        this.holidayThemes = holidayThemes;
    }

    public List<PackageHotel> getPackageHotels()
    {
        return packageHotels;
    }

    public void setPackageHotels(List<PackageHotel> packageHotels)
    {
        this.packageHotels = packageHotels;
    }

    public List<PackageImage> getPackageImages()
    {
        return packageImages;
    }

    public void setPackageImages(List<PackageImage> packageImages)
    {
        this.packageImages = packageImages;
    }

    public void setOnlineDiscount(long online)
    {
        this.onlineDiscount = online;
    }

    public List<PackagePrice> getPackagePrices()
    {
        return packagePrices;
    }

    public void setPackagePrices(List<PackagePrice> packagePrices)
    {
        this.packagePrices = packagePrices;
    }

    public void setCancellationPolicy(String cancellationPolicy)
    {
        this.cancellationPolicy = cancellationPolicy;
    }

    public List<String> getConditions()
    {
        return conditions;
    }

    public void setConditions(List<String> conditions)
    {
        this.conditions = conditions;
    }

    public void setProviderDeeplink(String providerDeeplink)
    {
        this.providerDeeplink = providerDeeplink;
    }

    public void setContainsFlight(boolean containsFlight)
    {
        this.containsFlight = containsFlight;
    }

    public void setOnlyOnlineBookable(boolean onlyOnlineBookable)
    {
        this.onlyOnlineBookable = onlyOnlineBookable;
    }

    public void setMealsDescription(String mealsDescription)
    {
        this.mealsDescription = mealsDescription;
    }

    public void setSightSeeingDescription(String sightSeeingDescription)
    {
        this.sightSeeingDescription = sightSeeingDescription;
    }

    public void setAirportTransferDescription(String airportTransferDescription)
    {
        this.airportTransferDescription = airportTransferDescription;
    }

    public List<String> getCategories()
    {
        return categories;
    }

    public void setCategories(List<String> categories)
    {
        this.categories = categories;
    }

    /**
     * Returns 0 when never set. PackageTracker then reports that 0 as the price if packagePrices
     * is empty.
     */
    public long getDisplayRates()
    {
        return displayRates;
    }

    public void setDisplayRates(long displayRates)
    {
        this.displayRates = displayRates;
    }

    public PackageImage getKeyImage()
    {
        return keyImage;
    }

    public void setKeyImage(PackageImage keyImage)
    {
        this.keyImage = keyImage;
    }

    public void setAirportTaxesApplicable(boolean airportTaxesApplicable)
    {
        this.airportTaxesApplicable = airportTaxesApplicable;
    }

    public void setAirportTransferIncluded(boolean airportTransferIncluded)
    {
        this.airportTransferIncluded = airportTransferIncluded;
    }

    public void setBookableOnline(boolean bookableOnline)
    {
        this.bookableOnline = bookableOnline;
    }

    public void setTourOperator(boolean tourOperator)
    {
        this.tourOperator = tourOperator;
    }

    public void setHoneymoonPackage(boolean honeymoonPackage)
    {
        this.honeymoonPackage = honeymoonPackage;
    }

    /**
     * Meals and sightseeing are kept as booleans beside their free-text descriptions. The
     * descriptions are set separately and are not derived from the flags.
     */
    public boolean isMeals()
    {
        return meals;
    }

    public void setMeals(boolean meals)
    {
        this.meals = meals;
    }

    public boolean isSightSeeingIncluded()
    {
        return sightSeeingIncluded;
    }

    public void setSightSeeingIncluded(boolean sightSeeingIncluded)
    {
        this.sightSeeingIncluded = sightSeeingIncluded;
    }

    public void setRecommendedByProvider(boolean recommendedByProvider)
    {
        this.recommendedByProvider = recommendedByProvider;
    }

    public void setVisaOnArrival(boolean visaOnArrival)
    {
        this.visaOnArrival = visaOnArrival;
    }

    public void setVisaChargesIncluded(boolean visaChargesIncluded)
    {
        this.visaChargesIncluded = visaChargesIncluded;
    }

    public void setHoneymoonDeal(boolean honeymoonDeal)
    {
        this.honeymoonDeal = honeymoonDeal;
    }

    /**
     * cancellationPolicies is a list kept beside the single cancellationPolicy string. Each has
     * its own setter, and neither is copied into the other.
     */
    public List<String> getCancellationPolicies()
    {
        return cancellationPolicies;
    }

    public void setCancellationPolicies(List<String> cancellationPolicies)
    {
        this.cancellationPolicies = cancellationPolicies;
    }

    public void setUpToStarRating(int upToStarRating)
    {
        this.upToStarRating = upToStarRating;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public long getOid()
    {
        return oid;
    }

    public void setOid(long oid)
    {
        this.oid = oid;
    }

    /**
     * Defaults to 0 when never set. Nothing here limits it to a rating range or relates it to
     * upToStarRating.
     */
    public int getMaxRatedHotel()
    {
        return maxRatedHotel;
    }

    public void setMaxRatedHotel(int maxRatedHotel)
    {
        this.maxRatedHotel = maxRatedHotel;
    }

    public PackagePrice getSelectedPrice()
    {
        return selectedPrice;
    }

    /**
     * Stores the given reference, so later changes to that PackagePrice show through this package.
     */
    public void setSelectedPrice(PackagePrice selectedPrice)
    {
        this.selectedPrice = selectedPrice;
    }

    public void setSimilarPackageItinerary(boolean similarPackageItinerary)
    {
        this.similarPackageItinerary = similarPackageItinerary;
    }
}
