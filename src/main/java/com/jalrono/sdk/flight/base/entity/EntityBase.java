/*
 * Gives entities a public shallow clone and defines LabeledFlag, a named on/off setting whose
 * equality and hash ignore the letter case of its name.
 */
package com.jalrono.sdk.flight.base.entity;

public abstract class EntityBase implements Cloneable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static final class LabeledFlag extends EntityBase implements Cloneable {
        private String name;

        private boolean enabled = false;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Needs a non-null name on this object; names that differ only in case, such as "Wifi"
            // and "WIFI", are equal.
            return getName().equalsIgnoreCase(((LabeledFlag) o).getName());
        }

        @Override
        public int hashCode() {
            int h = 0;
            for (int i = 0; i < name.length(); i++) {
                // Passing each char through upper then lower case matches how equalsIgnoreCase
                // compares, so equal flags hash alike: "Ab" and "AB" both give 31*97+98 = 3105.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
            }
            return h;
        }
    }
}
