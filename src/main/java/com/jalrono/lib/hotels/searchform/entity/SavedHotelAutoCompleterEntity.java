/*
 * Stores autocomplete suggestions in the saved_hotel_auto_completer_entity table, taking every
 * column declared on HotelAutoCompleterEntity and adding a save_date column.
 */
package com.jalrono.lib.hotels.searchform.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "saved_hotel_auto_completer_entity")
public class SavedHotelAutoCompleterEntity extends HotelAutoCompleterEntity {

    public static final String TAG = SavedHotelAutoCompleterEntity.class.getSimpleName();
    /**
     * Set only through setSaveDate; nothing in this class fills it.
     */
    @DatabaseField(columnName = "save_date")
    private Date saveDate;

    public static SavedHotelAutoCompleterEntity build(HotelAutoCompleterEntity entity){
        return null;
    }

    public void setSaveDate(Date saveDate) {
        this.saveDate = saveDate;
    }
    public Date getSaveDate() {
        return saveDate;
    }
}
