/*
 * Names a filter and the list of cab providers it enables; it is built from either one provider or
 * a ready-made list.
 */
package com.jalrono.cabslib.search.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProviderFilter implements Serializable {

  private List<CabProvider> enabledProviders;
  private String name;

  public ProviderFilter(String name, CabProvider enabledProvider) {
    this.name = name;
    // A single provider is wrapped in a new one-element list that this filter owns.
    List<CabProvider> enabledProviders = new ArrayList<>(1);
    enabledProviders.add(enabledProvider);
    this.enabledProviders = enabledProviders;
  }

  public ProviderFilter(String name, List<CabProvider> enabledProviders) {
    this.name = name;
    // The caller's list is stored as is, so later changes to it show through getEnabledProviders.
    this.enabledProviders = enabledProviders;
  }

  public String getName() {
    return name;
  }

  public List<CabProvider> getEnabledProviders() {
    return enabledProviders;
  }

}
