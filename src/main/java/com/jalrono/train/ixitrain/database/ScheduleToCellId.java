/*
 * Maps a schedule id to a cell id string as one ORMLite row in the scheduleToCellID table, with an
 * integer key the database generates; the class holds no logic beyond its accessors.
 */
package com.jalrono.train.ixitrain.database;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@Keep
@DatabaseTable(tableName = "scheduleToCellID")
public class ScheduleToCellId {

    /**
     * ORMLite fills this in when the row is created, so it stays 0 on a new object, and no
     * accessor exposes it.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int _id;

    @DatabaseField(columnName = "scheduleId", width = 30)
    private int scheduleId;

    @DatabaseField(columnName = "cellId", width = 30)
    private String cellId;

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

}
