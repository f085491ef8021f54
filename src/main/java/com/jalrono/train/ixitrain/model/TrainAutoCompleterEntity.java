/*
 * Base for autocomplete entries whose equals and hashCode depend only on getTrainNumber. Entries
 * with the same number, even from different subclasses, are therefore equal and collapse in sets.
 * getTrainNumber must not return null.
 */
package com.jalrono.train.ixitrain.model;

public abstract class TrainAutoCompleterEntity {

    public abstract String getTrainNumber();

    @Override
    public boolean equals(Object i_o) {
        if (this == i_o) return true;

        if ((i_o == null) || !(i_o instanceof TrainAutoCompleterEntity)) {
            return false;
        }

        TrainAutoCompleterEntity entity = (TrainAutoCompleterEntity) i_o;
        return getTrainNumber().equals(entity.getTrainNumber());
    }

    @Override
    public int hashCode() {
        return getTrainNumber().hashCode();
    }
}
