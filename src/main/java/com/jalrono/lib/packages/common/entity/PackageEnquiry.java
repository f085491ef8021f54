/*
 * Holds one enquiry about a holiday package: the package and destination, contact details,
 * duration, budget, city of residence and related ids, mostly as strings. createFromHolidayPackage
 * builds an enquiry from a HolidayPackage. It takes the title, categories, duration and id from
 * the package and the destination data from its first destination only. The international flag
 * comes from isNonIndianCountry, and residence and budget come from the selected price. Contact
 * fields such as fullName, email and mobileNumber are not filled there and must be set through
 * their setters afterwards.
 */
package com.jalrono.lib.packages.common.entity;

import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;

public class PackageEnquiry implements Serializable {

	private static final long serialVersionUID = -4453388308350523557L;

	private String packageTitle;

	private String fullName;

	private String email;

	private String mobileNumber;

	private String packageDest;

    private String packageDestinationId;

	private String duration;

	private String budget;

	private String personCount;

	private String cityOfResidence;

	/**
	 * Boolean property exposed as isInternational()/setInternational(), so bean tools see it as
	 * "international"; false until set.
	 */
	private boolean isInternational;

	private String residentCityId;

	private String packageId;

    private String id;

    private String url;

    private String category;

    /**
     * Boxed Long so an unset departure date stays null rather than 0.
     */
    private Long departureDate;

    private String countryCode;
    private String verificationCode;
    private String ixiSrc;
    private String redirectionUrl;

	/**
	 * @return the packageTitle
	 */
	public String getPackageTitle() {
		return packageTitle;
	}

	/**
	 * @param packageTitle the packageTitle to set
	 */
	public void setPackageTitle(String packageTitle) {
		this.packageTitle = packageTitle;
	}

	/**
	 * @return the fullName
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * @param fullName the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the mobileNumber
	 */
	public String getMobileNumber() {
		return mobileNumber;
	}

	/**
	 * @param mobileNumber the mobileNumber to set
	 */
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	/**
	 * @return the packageDest
	 */
	public String getPackageDest() {
		return packageDest;
	}

	/**
	 * @param packageDest the packageDest to set
	 */
	public void setPackageDest(String packageDest) {
		this.packageDest = packageDest;
	}

	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * @return the budget
	 */
	public String getBudget() {
		return budget;
	}

	/**
	 * @param budget the budget to set
	 */
	public void setBudget(String budget) {
		this.budget = budget;
	}

	/**
	 * @return the personCount
	 */
	public String getPersonCount() {
		return personCount;
	}

	/**
	 * @param personCount the personCount to set
	 */
	public void setPersonCount(String personCount) {
		this.personCount = personCount;
	}

	/**
	 * @return the cityOfResidence
	 */
	public String getCityOfResidence() {
		return cityOfResidence;
	}

	/**
	 * @param cityOfResidence the cityOfResidence to set
	 */
	public void setCityOfResidence(String cityOfResidence) {
		this.cityOfResidence = cityOfResidence;
	}


	/**
	 * @return the isInternational
	 */
	public boolean isInternational() {
		return isInternational;
	}

	/**
	 * @param isInternational the isInternational to set
	 */
	public void setInternational(boolean isInternational) {
		this.isInternational = isInternational;
	}

	/**
	 * @return the residentCityId
	 */
	public String getResidentCityId() {
		return residentCityId;
	}

	/**
	 * @param residentCityId the residentCityId to set
	 */
	public void setResidentCityId(String residentCityId) {
		this.residentCityId = residentCityId;
	}

    public String getPackageDestinationId() {
        return packageDestinationId;
    }

    public void setPackageDestinationId(String packageDestinationId) {
        this.packageDestinationId = packageDestinationId;
    }

    public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

    public String getUrl() {
        return url;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Long getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(Long departureDate) {
        this.departureDate = departureDate;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    /**
     * The country name decides when it is present, compared to "india" ignoring case; the city
     * name is only consulted when the country is null. Examples: ("Paris","France") gives true,
     * ("Goa","INDIA") gives false, ("Dubai",null) gives true, ("India",null) gives false, and
     * (null,null) gives false.
     */
    public static boolean isNonIndianCountry(String cityName, String countryName){

        boolean isNonIndianCountry = false;
        //Set isNonIndianCountry if destination is outside India
        if((countryName !=null && !countryName.equalsIgnoreCase("india")) || (countryName==null && cityName!=null && !cityName.equalsIgnoreCase("india"))){
            isNonIndianCountry = true;
        }
        return isNonIndianCountry;
    }


    /**
     * Needs a non-null package with a non-null duration and at least one destination: an empty
     * destinations list makes get(0) throw IndexOutOfBoundsException. Later destinations are
     * ignored.
     */
    public static PackageEnquiry createFromHolidayPackage(HolidayPackage holidayPackage) {

        PackageEnquiry packageEnquiry = new PackageEnquiry();
        packageEnquiry.setPackageTitle(holidayPackage.getTitle());
		// Categories are joined with a comma separator, so ["Beach","Family"] becomes
		// "Beach,Family".
		packageEnquiry.setCategory(StringUtils.join(holidayPackage.getCategories(), ","));
        // Duration is the day count as text, for example 5 days gives "5".
        packageEnquiry.setDuration(String.valueOf(holidayPackage.getPackageDuration().getNumDays()));
        packageEnquiry.setPackageId(String.valueOf(holidayPackage.getOid()));
        String destinationName = holidayPackage.getDestinations().get(0).getCityName();
        packageEnquiry.setPackageDest(destinationName);
        // Uses the first destination's city and country, so a package whose first stop is in India
        // is marked domestic even if later stops are abroad.
        packageEnquiry.setInternational(isNonIndianCountry(destinationName, holidayPackage.getDestinations().get(0).getCountryName()));
        packageEnquiry.setPackageDestinationId(holidayPackage.getDestinations().get(0).getJalronoMongoId());
        packageEnquiry.setDuration(String.valueOf(holidayPackage.getPackageDuration().getNumDays()));

		// Residence city, its id and budget are copied only when a selected price exists and both
		// the from-city name and Mongo id are non-empty. Otherwise all three stay null. Budget is
		// the price as a decimal string, for example 45000 gives "45000".
		if(holidayPackage.getSelectedPrice()!=null){
			PackagePrice packagePrice = holidayPackage.getSelectedPrice();
			String fromCityName = packagePrice.getFromCityName();
			String fromCityMongoId = packagePrice.getFromCityMongoId();
			if(StringUtils.isNotEmpty(fromCityName) && StringUtils.isNotEmpty(fromCityMongoId)){
				packageEnquiry.setCityOfResidence(fromCityName);
                packageEnquiry.setResidentCityId(fromCityMongoId);
                packageEnquiry.setBudget(String.valueOf(packagePrice.getPrice()));
			}
		}

        return packageEnquiry;
    }
}
