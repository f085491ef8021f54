/*
 * Turns a JSON body from the auth API into one of three AuthResult kinds. An "errors" object gives
 * an AuthError. Otherwise the "data" object is read: if it lacks "access_token" but has
 * "contactNumber", an MmxResponse comes back. In every other case a LoginResult is filled from
 * whichever optional keys are present, including a map of AccountEntry objects and a UserInfo.
 * Empty input or a JSONException gives null, so callers must check for null before testing which
 * kind they got.
 */
package com.jalrono.lib.auth.common;

import com.jalrono.lib.auth.login.mmx.MmxResponse;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Parser class to convert the Response from AuthApi to POJO classes
 */

public final class AuthResponseParser {

    /**
     * @param response A JSON response from AuthApi
     */
    /*
     * Response can be of 3 different type:
     * 1. Error (AuthError)
     * 2. Success (LoginResult)
     * 3. SSO (MmxResponse)
     */
    public static AuthResult parse(String response) {
        // A JSONException from any step below is printed, and the method then falls through to
        // return null.
        try {
            if (StringUtils.isNotEmpty(response)) {
                final JSONObject log = new JSONObject(response);

                // The errors check comes first, so a body that has both "errors" and "data" is
                // reported as an AuthError and data is never read; "code" and "message" must both
                // be present, or getInt/getString throw and the result is null.
                if (JsonUtils.hasValue(log, "errors")) {
                    final JSONObject authError = log.getJSONObject("errors");
                    return new AuthError(authError.getInt("code"), authError.getString("message"));
                }

                // Created up front; the contactNumber branch below returns without using it.
                final LoginResult result = new LoginResult();
                // "data" is required: getJSONObject throws when it is missing or not an object,
                // which ends in a null return.
                final JSONObject data = new JSONObject(response).getJSONObject("data");


                // access_token takes priority: when it is present, contactNumber is never examined
                // and parsing goes on to the optional keys below, so a body with both keys yields
                // a LoginResult.
                if (JsonUtils.hasValue(data, "access_token")) {
                    result.setAccessToken(JsonUtils.getString(data, "access_token"));
                } else if (JsonUtils.hasValue(data, "contactNumber")) {
                    JSONObject contactNumber = JsonUtils.getJsonObject(data, "contactNumber");
                    JSONObject ad = JsonUtils.getJsonObject(data, "ad");
                    UserPhone phone = null;
                    // A UserPhone is built only when contactNumber has "number" and ad has
                    // "countryCode"; "prefix" is not part of the check. Otherwise phone stays null
                    // and the MmxResponse is still returned.
                    if (JsonUtils.hasValue(contactNumber, "number")
                            && JsonUtils.hasValue(ad, "countryCode")
                            && JsonUtils.hasValue(contactNumber, "number")) {
                        phone = new UserPhone(
                                JsonUtils.getString(contactNumber, "prefix"),
                                JsonUtils.getString(ad, "countryCode"),
                                JsonUtils.getString(contactNumber, "number")
                        );
                    }
                    // Returned at once, so none of the optional LoginResult keys below are read
                    // for this kind of response; fn, ln and token come straight from data.
                    return new MmxResponse(
                            JsonUtils.getString(data, "fn"),
                            JsonUtils.getString(data, "ln"),
                            JsonUtils.getString(data, "token"),
                            phone
                    );
                }

                // Each optional key is copied only when present, so an absent key leaves the
                // LoginResult default of 0, null or false.
                if (JsonUtils.hasValue(data, "expires_in")) {
                    result.setExpiresIn(JsonUtils.getLong(data, "expires_in"));
                }

                if (JsonUtils.hasValue(data, "token_type")) {
                    result.setTokenType(JsonUtils.getString(data, "token_type"));
                }

                if (JsonUtils.hasValue(data, "otp")) {
                    result.setOtp(JsonUtils.getBoolean(data, "otp"));
                }

                if (JsonUtils.hasValue(data, "uid")) {
                    result.setUid(JsonUtils.getString(data, "uid"));
                }

                // Each key of "accounts" becomes an integer map key, so {"2": {...}} is stored
                // under 2; keys such as "2" and "02" both map to 2, and whichever is iterated last
                // is kept.
                if (JsonUtils.hasValue(data, "accounts")) {
                    Map<Integer, AccountEntry> accounts = new HashMap<>();
                    final JSONObject accountJson = JsonUtils.getJsonObject(data, "accounts");
                    final Iterator<String> keys = accountJson.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        // Every value under accounts must be a JSON object for this cast to
                        // succeed.
                        final JSONObject accountObj = (JSONObject) accountJson.get(key);
                        final AccountEntry account = new AccountEntry();

                        if (JsonUtils.hasValue(accountObj, "email")) {
                            account.setEmail(JsonUtils.getString(accountObj, "email"));
                        }
                        if (JsonUtils.hasValue(accountObj, "hash")) {
                            account.setHash(JsonUtils.getString(accountObj, "hash"));
                        }
                        if (JsonUtils.hasValue(accountObj, "token")) {
                            account.setToken(JsonUtils.getString(accountObj, "token"));
                        }
                        if (JsonUtils.hasValue(accountObj, "mobile")) {
                            account.setMobile(JsonUtils.getString(accountObj, "mobile"));
                        }
                        if (JsonUtils.hasValue(accountObj, "rfCode")) {
                            account.setRfCode(JsonUtils.getString(accountObj, "rfCode"));
                        }
                        if (JsonUtils.hasValue(accountObj, "name")) {
                            account.setName(JsonUtils.getString(accountObj, "name"));
                        }
                        if (JsonUtils.hasValue(accountObj, "pId")) {
                            account.setPId(JsonUtils.getString(accountObj, "pId"));
                        }
                        // The account id is read from "uId" with a capital I, unlike the top-level
                        // "uid".
                        if (JsonUtils.hasValue(accountObj, "uId")) {
                            account.setUid(JsonUtils.getString(accountObj, "uId"));
                        }
                        if (JsonUtils.hasValue(accountObj, "expiryTime")) {
                            account.setExpiryTime(JsonUtils.getLong(accountObj, "expiryTime"));
                        }
                        if (JsonUtils.hasValue(accountObj, "mobileVerified")) {
                            account.setMobileVerified(JsonUtils.getBoolean(accountObj, "mobileVerified"));
                        }
                        if (JsonUtils.hasValue(accountObj, "rfToken")) {
                            account.setRfToken(JsonUtils.getString(accountObj, "rfToken"));
                        }
                        if (JsonUtils.hasValue(accountObj, "SCOPE")) {
                            account.setScope(JsonUtils.getString(accountObj, "SCOPE"));
                        }
                        if (JsonUtils.hasValue(accountObj, "tokenType")) {
                            account.setTokenType(JsonUtils.getString(accountObj, "tokenType"));
                        }
                        // Integer.parseInt needs a decimal key. The entry is stored even when none
                        // of the fields above were found, leaving an account made only of
                        // defaults.
                        accounts.put(Integer.parseInt(key), account);
                    }
                    result.setAccounts(accounts);
                }

                // UserInfo is built only when data has "info"; its profile fields come from that
                // nested object.
                if (JsonUtils.hasValue(data, "info")) {
                    UserInfo info = new UserInfo();
                    JSONObject infoObj = JsonUtils.getJsonObject(data, "info");

                    if (JsonUtils.hasValue(infoObj, "fn")) {
                        info.setFirstName(JsonUtils.getString(infoObj, "fn"));
                    }
                    if (JsonUtils.hasValue(infoObj, "name")) {
                        info.setName(JsonUtils.getString(infoObj, "name"));
                    }
                    if (JsonUtils.hasValue(infoObj, "ln")) {
                        info.setLastName(JsonUtils.getString(infoObj, "ln"));
                    }

                    if (JsonUtils.hasValue(infoObj, "email")) {
                        info.setEmail(JsonUtils.getString(infoObj, "email"));
                    }

                    if (JsonUtils.hasValue(infoObj, "mobile")) {
                        info.setMobile(JsonUtils.getString(infoObj, "mobile"));
                    }

                    if (JsonUtils.hasValue(infoObj, "prefix")) {
                        info.setPrefix(JsonUtils.getString(infoObj, "prefix"));
                    }

                    if (JsonUtils.hasValue(infoObj, "isPhNoVerified")) {
                        info.setPhoneVerified(JsonUtils.getBoolean(infoObj, "isPhNoVerified"));
                    }

                    // "places" is read from data, not from info, and only when info exists. It is
                    // stored as the raw JSONObject.
                    if (JsonUtils.hasValue(data, "places")) {
                        info.setPlaces(JsonUtils.getJsonObject(data, "places"));
                    }

                    result.setInfo(info);
                }

                // Returned even when no optional key matched, in which case every field is left at
                // its default.
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for empty input and after a JSONException.
        return null;
    }
}
