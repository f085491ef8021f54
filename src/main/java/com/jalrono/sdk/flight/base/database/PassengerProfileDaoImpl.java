/*
 * Extends the ORMLite DAO for passenger profiles so that writing a profile also writes its list of
 * frequent flier numbers, using a second DAO on the same connection source. Create and update set
 * each number's profile link before storing it. Both delete methods remove the listed numbers
 * before the profile rows.
 */
package com.jalrono.sdk.flight.base.database;

import androidx.annotation.Keep;

import com.jalrono.sdk.flight.base.entity.FrequentFlierNumber;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;

@Keep
public class PassengerProfileDaoImpl extends BaseDaoImpl<PassengerProfile, Integer> {

  /**
   * Built once in the constructor on the same connection source as this DAO, and used for every
   * write of a frequent flier number.
   */
  private final Dao<FrequentFlierNumber, Integer> frequentFlierDao;

  public PassengerProfileDaoImpl(ConnectionSource connectionSource) throws SQLException {
    super(connectionSource, PassengerProfile.class);
    frequentFlierDao = DaoManager.createDao(connectionSource, FrequentFlierNumber.class);
  }

  @Override
  public int create(PassengerProfile data) throws SQLException {
    // The profile is inserted first, so its row exists before the numbers that reference it are
    // written. If the list is null, only the profile is stored.
    int result = super.create(data);
    if (data.getFrequentFlierNumberList() != null) {
      for (FrequentFlierNumber ffn : data.getFrequentFlierNumberList()) {
        ffn.setPaxProfile(data);
        frequentFlierDao.create(ffn);
      }
    }
    // Only the profile insert count is returned; the inserts of its numbers are not added to it.
    return result;
  }

  @Override
  public int delete(PassengerProfile data) throws SQLException {
    // Numbers are deleted before their profile. Only the numbers held in the in-memory list are
    // removed, not every stored row that points at the profile.
    if (data.getFrequentFlierNumberList() != null) {
      for (FrequentFlierNumber ffn : data.getFrequentFlierNumberList()) {
        frequentFlierDao.delete(ffn);
      }
    }
    return super.delete(data);
  }

  @Override
  public int delete(Collection<PassengerProfile> datas) throws SQLException {
    for (PassengerProfile profile : datas) {
      if (profile.getFrequentFlierNumberList() != null) {
        for (FrequentFlierNumber ffn : profile.getFrequentFlierNumberList()) {
          frequentFlierDao.delete(ffn);
        }
      }
    }

    // The count comes from the profile delete alone, so deleting two profiles with three numbers
    // each does not report eight.
    return super.delete(datas);
  }

  @Override
  public int update(PassengerProfile data) throws SQLException {

    // Numbers are created or updated but never removed here, so one dropped from the list stays
    // stored. Their profile link is set here, as in create.
    if (data.getFrequentFlierNumberList() != null) {
      for (FrequentFlierNumber ffn : data.getFrequentFlierNumberList()) {
        ffn.setPaxProfile(data);
        frequentFlierDao.createOrUpdate(ffn);
      }
    }

    // Here the numbers are written before the profile row, the reverse of the order used in
    // create.
    return super.update(data);
  }
}
