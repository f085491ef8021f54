/*
 * Searches trains by name or code: params[0] is URL-encoded into a nameOrCode query parameter
 * through buildUrl, fetched with a GET, and parsed into TrainInfo entries. getEndpoint reports the
 * fixed method name.
 */
package com.jalrono.train.ixitrain.services;

import com.jalrono.train.ixitrain.model.TrainInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

public final class TrainSearchService extends ListApiService<TrainInfo> {

  private String methodName = "getTrainByNameOrCode";

  @Override
  public String getEndpoint() {
    return methodName;
  }

  @Override
  public ArrayList<TrainInfo> fetchList(String... params) {
    String mName = buildUrl("&nameOrCode=" + URLEncoder.encode(params[0]));
    String resp = NetworkClient.getInstance().get(mName);
    return parser.parseTrainInfos(resp);
  }

}
