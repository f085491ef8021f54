package com.jalrono.train.ixitrain.local.model;

import java.io.Serializable;

/**
 * What a local route search answers with: direct trains ({@link LocalTrain}) or routes with changes
 * ({@link A2bLocalRoute}). Both travel in intent extras.
 */
public interface LocalTrainResponseInterface extends Serializable {
}
