package com.jalrono.train.ixitrain.database;

/**
 * Class which holds the different columns for the train table.
 */

public final class TrainColumns {

	/**
	 * Column names of the train table, with "_id" first.
	 */
	public static final String[] COLUMNS = {"_id", "train_no", "train_name", "src",
										"src_name", "dst", "dst_name", "doo", "bin_days",
										"cls", "date", "pantry", "catering", "locomotive"};

}
