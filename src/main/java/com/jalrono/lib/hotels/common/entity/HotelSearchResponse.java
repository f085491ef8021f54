/*
 * Holds one hotel search result: its metadata, the hotel list and an index of hotels by id, plus
 * the polling token, providers, cashback and saved hotel ids. Only the two-argument constructor
 * builds the index from the list. The no-argument constructor leaves the index null, and setHotels
 * does not touch it.
 */
package com.jalrono.lib.hotels.common.entity;

import com.jalrono.lib.hotels.common.CashbackHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelSearchResponse
{
  private MetaData metaData;

  private List<Hotel> hotels;

  private Map<String,Hotel> hotelIdToHotel;

  /** The polling search's answer: its token, the providers it polls and their cashback. */
  private String searchToken;

  private Map<String, SearchProvider> providerIdToProvider;

  private CashbackHelper cashback;

  private List<Integer> savedHotelXidList;

  public HotelSearchResponse()
  {
  }

  public String getSearchToken()
  {
    return searchToken;
  }

  public void setSearchToken(String searchToken)
  {
    this.searchToken = searchToken;
  }

  public Map<String, SearchProvider> getProviderIdToProvider()
  {
    return providerIdToProvider;
  }

  public void setProviderIdToProvider(Map<String, SearchProvider> providerIdToProvider)
  {
    this.providerIdToProvider = providerIdToProvider;
  }

  public CashbackHelper getCashback()
  {
    return cashback;
  }

  public void setCashback(CashbackHelper cashback)
  {
    this.cashback = cashback;
  }

  public void setSavedHotelXidList(List<Integer> savedHotelXidList)
  {
    this.savedHotelXidList = savedHotelXidList;
  }

  public HotelSearchResponse(MetaData metaData, List<Hotel> hotels)
  {
    this.metaData = metaData;
    this.hotels = hotels;
    // The index is built from the same list this object stores.
    initializeIdToHotelMap(hotels);
  }

  private void initializeIdToHotelMap(List<Hotel> hotels)
  {
    // A new HashMap is made on each call. When two hotels share an id the later one wins, and a
    // null list throws NullPointerException.
    hotelIdToHotel = new HashMap<String, Hotel>();
    for(Hotel hotel:hotels){
      hotelIdToHotel.put(hotel.getId(),hotel);
    }
  }

  public MetaData getMetaData()
  {
    return metaData;
  }

  public void setMetaData(MetaData metaData)
  {
    this.metaData = metaData;
  }

  public List<Hotel> getHotels()
  {
    return hotels;
  }

  public void setHotels(List<Hotel> hotels)
  {
    // hotelIdToHotel is not rebuilt here, so it keeps the entries built from the earlier list.
    this.hotels = hotels;
  }

  public Map<String, Hotel> getHotelIdToHotel()
  {
    return hotelIdToHotel;
  }

  public void setHotelIdToHotel(
      Map<String, Hotel> hotelIdToHotel)
  {
    this.hotelIdToHotel = hotelIdToHotel;
  }

}
