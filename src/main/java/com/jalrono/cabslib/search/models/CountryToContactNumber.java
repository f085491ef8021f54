/*
 * Serializable wrapper holding a list of cab provider contacts; the getter and setter pass the
 * same list reference in and out.
 */
package com.jalrono.cabslib.search.models;

import java.io.Serializable;
import java.util.List;

public class CountryToContactNumber implements Serializable {


    private static final long serialVersionUID = -1706296390092923132L;
    private List<CabProviderContact> cabProviderContactList;

    public List<CabProviderContact> getCabProviderContactList() {
        return cabProviderContactList;
    }

    public void setCabProviderContactList(List<CabProviderContact> cabProviderContactList) {
        this.cabProviderContactList = cabProviderContactList;
    }


}
