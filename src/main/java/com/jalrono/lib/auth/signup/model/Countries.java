package com.jalrono.lib.auth.signup.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The countries a phone number can be registered from, by name.
 */
public final class Countries {

    private static final List<Country> ALL = Collections.unmodifiableList(Arrays.asList(
            new Country("af", "Afghanistan", 93),
            new Country("ar", "Argentina", 54),
            new Country("au", "Australia", 61),
            new Country("at", "Austria", 43),
            new Country("bh", "Bahrain", 973),
            new Country("bd", "Bangladesh", 880),
            new Country("be", "Belgium", 32),
            new Country("bt", "Bhutan", 975),
            new Country("br", "Brazil", 55),
            new Country("ca", "Canada", 1),
            new Country("cn", "China", 86),
            new Country("dk", "Denmark", 45),
            new Country("eg", "Egypt", 20),
            new Country("fi", "Finland", 358),
            new Country("fr", "France", 33),
            new Country("de", "Germany", 49),
            new Country("gr", "Greece", 30),
            new Country("hk", "Hong Kong", 852),
            new Country("in", "India", 91),
            new Country("id", "Indonesia", 62),
            new Country("ie", "Ireland", 353),
            new Country("il", "Israel", 972),
            new Country("it", "Italy", 39),
            new Country("jp", "Japan", 81),
            new Country("ke", "Kenya", 254),
            new Country("kw", "Kuwait", 965),
            new Country("my", "Malaysia", 60),
            new Country("mv", "Maldives", 960),
            new Country("mu", "Mauritius", 230),
            new Country("mx", "Mexico", 52),
            new Country("mm", "Myanmar", 95),
            new Country("np", "Nepal", 977),
            new Country("nl", "Netherlands", 31),
            new Country("nz", "New Zealand", 64),
            new Country("ng", "Nigeria", 234),
            new Country("no", "Norway", 47),
            new Country("om", "Oman", 968),
            new Country("pk", "Pakistan", 92),
            new Country("ph", "Philippines", 63),
            new Country("pl", "Poland", 48),
            new Country("pt", "Portugal", 351),
            new Country("qa", "Qatar", 974),
            new Country("ru", "Russia", 7),
            new Country("sa", "Saudi Arabia", 966),
            new Country("sg", "Singapore", 65),
            new Country("za", "South Africa", 27),
            new Country("kr", "South Korea", 82),
            new Country("es", "Spain", 34),
            new Country("lk", "Sri Lanka", 94),
            new Country("se", "Sweden", 46),
            new Country("ch", "Switzerland", 41),
            new Country("th", "Thailand", 66),
            new Country("tr", "Turkey", 90),
            new Country("ae", "United Arab Emirates", 971),
            new Country("gb", "United Kingdom", 44),
            new Country("us", "United States", 1),
            new Country("vn", "Vietnam", 84)
    ));

    private Countries() {
    }

    public static List<Country> getAll() {
        return ALL;
    }
}
