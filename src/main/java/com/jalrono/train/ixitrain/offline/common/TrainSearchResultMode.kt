package com.jalrono.train.ixitrain.offline.common

/**
 * This class contains constants for train search result mode.
 * */
internal enum class TrainSearchResultMode {
    /**
     * Chooses whether results are matched on the train name or the common name.
     */
    TRAIN_NAME,
    TRAIN_COMMON_NAME,
}
