/*
 * Empty marker interface that declares no methods for implementers to supply.
 */
package com.jalrono.train.ixitrain.model;

public interface DataModel {

}
