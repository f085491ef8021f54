/*
 * Builds a fixed table of regions, each a Country made from a two-letter lowercase code, an
 * English display name and a numeric dialling code. The single static method allocates a new
 * ArrayList on every call and appends the rows in alphabetical order of display name, with accents
 * ignored. Callers therefore get their own mutable copy, and changes made by one caller never
 * reach another. Numeric codes are not unique: many regions share one, and five rows carry 0.
 */
package com.jalrono.sdk.flight.base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own, since all data lives inside the method body, so nothing has to be set
 * up before getCountriesList is called.
 */
public class CountriesList {
    /**
     * Each call constructs every Country anew, 252 rows in all. A caller that reads the table
     * often should keep the returned list rather than rebuild it on each use.
     */
    public static List<Country> getCountriesList() {
        // 242 is only the starting capacity. The 252 rows below exceed it, so ArrayList enlarges
        // its backing array while filling, and the final size is 252 whatever this number is.
        List<Country> countries = new ArrayList<>(242);
        // Rows follow the display name, not the code. "ax" for Åland Islands sits between "af" and
        // "al", and "dz" for Algeria follows "al". A new row has to go at its name's position to
        // keep that order.
        countries.add(new Country("af", "Afghanistan", 93));
        // Shares 358 with Finland further down. A first-match scan of this list for 358 would
        // therefore return Åland Islands, not Finland, because this row comes first.
        countries.add(new Country("ax", "Åland Islands", 358));
        countries.add(new Country("al", "Albania", 355));
        countries.add(new Country("dz", "Algeria", 213));
        // First of many rows with 1. A first-match scan for 1 yields American Samoa rather than
        // Canada or U.S., because list order decides and this row is earliest.
        countries.add(new Country("as", "American Samoa", 1));
        countries.add(new Country("ad", "Andorra", 376));
        countries.add(new Country("ao", "Angola", 244));
        countries.add(new Country("ai", "Anguilla", 1));
        // 0 is given to five rows: Antarctica, Canary Islands, European Union, Kosovo and Pitcairn
        // Islands. A search by 0 matches all five, and this row comes first.
        countries.add(new Country("aq", "Antarctica", 0));
        countries.add(new Country("ag", "Antigua and Barbuda", 1));
        countries.add(new Country("ar", "Argentina", 54));
        countries.add(new Country("am", "Armenia", 374));
        countries.add(new Country("aw", "Aruba", 297));
        // Sorted by name rather than by its code "ac", which is why Ascension Island falls between
        // Aruba and Australia.
        countries.add(new Country("ac", "Ascension Island", 247));
        countries.add(new Country("au", "Australia", 61));
        countries.add(new Country("at", "Austria", 43));
        countries.add(new Country("az", "Azerbaijan", 994));
        countries.add(new Country("bs", "Bahamas", 1));
        countries.add(new Country("bh", "Bahrain", 973));
        countries.add(new Country("bd", "Bangladesh", 880));
        countries.add(new Country("bb", "Barbados", 1));
        countries.add(new Country("by", "Belarus", 375));
        countries.add(new Country("be", "Belgium", 32));
        countries.add(new Country("bz", "Belize", 501));
        countries.add(new Country("bj", "Benin", 229));
        countries.add(new Country("bm", "Bermuda", 1));
        countries.add(new Country("bt", "Bhutan", 975));
        countries.add(new Country("bo", "Bolivia", 591));
        countries.add(new Country("ba", "Bosnia and Herzegovina", 387));
        countries.add(new Country("bw", "Botswana", 267));
        countries.add(new Country("br", "Brazil", 55));
        countries.add(new Country("io", "British Indian Ocean Territory", 246));
        countries.add(new Country("vg", "British Virgin Islands", 1));
        countries.add(new Country("bn", "Brunei", 673));
        countries.add(new Country("bg", "Bulgaria", 359));
        countries.add(new Country("bf", "Burkina Faso", 226));
        countries.add(new Country("bi", "Burundi", 257));
        countries.add(new Country("kh", "Cambodia", 855));
        countries.add(new Country("cm", "Cameroon", 237));
        countries.add(new Country("ca", "Canada", 1));
        // One of the rows carrying 0, so Canary Islands cannot be reached by a numeric lookup; its
        // code "ic" and its name are the only ways to find it.
        countries.add(new Country("ic", "Canary Islands", 0));
        countries.add(new Country("cv", "Cape Verde", 238));
        // 599 appears three times: Caribbean Netherlands, Curaçao and Netherlands Antilles, in
        // that list order.
        countries.add(new Country("bq", "Caribbean Netherlands", 599));
        countries.add(new Country("ky", "Cayman Islands", 1));
        countries.add(new Country("cf", "Central African Republic", 236));
        countries.add(new Country("td", "Chad", 235));
        countries.add(new Country("cl", "Chile", 56));
        countries.add(new Country("cn", "China", 86));
        // Australia's 61 is repeated here and for Cocos (Keeling) Islands, so three rows answer to
        // 61.
        countries.add(new Country("cx", "Christmas Island", 61));
        countries.add(new Country("cc", "Cocos (Keeling) Islands", 61));
        countries.add(new Country("co", "Colombia", 57));
        countries.add(new Country("km", "Comoros", 269));
        countries.add(new Country("cg", "Congo - Brazzaville", 242));
        countries.add(new Country("cd", "Congo - Kinshasa", 243));
        countries.add(new Country("ck", "Cook Islands", 682));
        countries.add(new Country("cr", "Costa Rica", 506));
        // This name uses a typographic apostrophe (’), and other names carry accented letters such
        // as Å, ç, é and ã. The source must be compiled as UTF-8 or these display strings come out
        // garbled.
        countries.add(new Country("ci", "Côte d’Ivoire", 225));
        countries.add(new Country("hr", "Croatia", 385));
        countries.add(new Country("cu", "Cuba", 53));
        countries.add(new Country("cw", "Curaçao", 599));
        countries.add(new Country("cy", "Cyprus", 357));
        countries.add(new Country("cz", "Czech Republic", 420));
        countries.add(new Country("dk", "Denmark", 45));
        countries.add(new Country("dj", "Djibouti", 253));
        countries.add(new Country("dm", "Dominica", 1));
        countries.add(new Country("do", "Dominican Republic", 1));
        countries.add(new Country("ec", "Ecuador", 593));
        countries.add(new Country("eg", "Egypt", 20));
        countries.add(new Country("sv", "El Salvador", 503));
        countries.add(new Country("gq", "Equatorial Guinea", 240));
        countries.add(new Country("er", "Eritrea", 291));
        countries.add(new Country("ee", "Estonia", 372));
        countries.add(new Country("et", "Ethiopia", 251));
        countries.add(new Country("eu", "European Union", 0));
        countries.add(new Country("fk", "Falkland Islands", 500));
        countries.add(new Country("fo", "Faroe Islands", 298));
        countries.add(new Country("fj", "Fiji", 679));
        countries.add(new Country("fi", "Finland", 358));
        countries.add(new Country("fr", "France", 33));
        countries.add(new Country("gf", "French Guiana", 594));
        countries.add(new Country("pf", "French Polynesia", 689));
        // 262 is shared with Mayotte and Réunion.
        countries.add(new Country("tf", "French Southern Territories", 262));
        countries.add(new Country("ga", "Gabon", 241));
        countries.add(new Country("gm", "Gambia", 220));
        countries.add(new Country("ge", "Georgia", 995));
        countries.add(new Country("de", "Germany", 49));
        countries.add(new Country("gh", "Ghana", 233));
        countries.add(new Country("gi", "Gibraltar", 350));
        countries.add(new Country("gr", "Greece", 30));
        countries.add(new Country("gl", "Greenland", 299));
        countries.add(new Country("gd", "Grenada", 1));
        // 590 is shared by Guadeloupe, Saint Barthélemy and Saint Martin.
        countries.add(new Country("gp", "Guadeloupe", 590));
        countries.add(new Country("gu", "Guam", 1));
        countries.add(new Country("gt", "Guatemala", 502));
        // 44 is repeated for Guernsey, Isle of Man, Jersey and United Kingdom. Only list order
        // separates them, and Guernsey comes first.
        countries.add(new Country("gg", "Guernsey", 44));
        countries.add(new Country("gn", "Guinea", 224));
        countries.add(new Country("gw", "Guinea-Bissau", 245));
        countries.add(new Country("gy", "Guyana", 592));
        countries.add(new Country("ht", "Haiti", 509));
        countries.add(new Country("hn", "Honduras", 504));
        countries.add(new Country("hk", "Hong Kong", 852));
        countries.add(new Country("hu", "Hungary", 36));
        countries.add(new Country("is", "Iceland", 354));
        countries.add(new Country("in", "India", 91));
        countries.add(new Country("id", "Indonesia", 62));
        countries.add(new Country("ir", "Iran", 98));
        countries.add(new Country("iq", "Iraq", 964));
        countries.add(new Country("ie", "Ireland", 353));
        countries.add(new Country("im", "Isle of Man", 44));
        countries.add(new Country("il", "Israel", 972));
        countries.add(new Country("it", "Italy", 39));
        countries.add(new Country("jm", "Jamaica", 1));
        countries.add(new Country("jp", "Japan", 81));
        countries.add(new Country("je", "Jersey", 44));
        countries.add(new Country("jo", "Jordan", 962));
        // 7 belongs to both Kazakhstan and Russia, and Kazakhstan comes first in list order.
        countries.add(new Country("kz", "Kazakhstan", 7));
        countries.add(new Country("ke", "Kenya", 254));
        countries.add(new Country("ki", "Kiribati", 686));
        // Kosovo ("xk") is a 0 row, so no dialling number for it can be read from this table.
        countries.add(new Country("xk", "Kosovo", 0));
        countries.add(new Country("kw", "Kuwait", 965));
        countries.add(new Country("kg", "Kyrgyzstan", 996));
        countries.add(new Country("la", "Laos", 856));
        countries.add(new Country("lv", "Latvia", 371));
        countries.add(new Country("lb", "Lebanon", 961));
        countries.add(new Country("ls", "Lesotho", 266));
        countries.add(new Country("lr", "Liberia", 231));
        countries.add(new Country("ly", "Libya", 218));
        countries.add(new Country("li", "Liechtenstein", 423));
        countries.add(new Country("lt", "Lithuania", 370));
        countries.add(new Country("lu", "Luxembourg", 352));
        countries.add(new Country("mo", "Macau", 853));
        countries.add(new Country("mk", "Macedonia", 389));
        countries.add(new Country("mg", "Madagascar", 261));
        countries.add(new Country("mw", "Malawi", 265));
        countries.add(new Country("my", "Malaysia", 60));
        countries.add(new Country("mv", "Maldives", 960));
        countries.add(new Country("ml", "Mali", 223));
        countries.add(new Country("mt", "Malta", 356));
        countries.add(new Country("mh", "Marshall Islands", 692));
        countries.add(new Country("mq", "Martinique", 596));
        countries.add(new Country("mr", "Mauritania", 222));
        countries.add(new Country("mu", "Mauritius", 230));
        countries.add(new Country("yt", "Mayotte", 262));
        countries.add(new Country("mx", "Mexico", 52));
        countries.add(new Country("fm", "Micronesia", 691));
        countries.add(new Country("md", "Moldova", 373));
        countries.add(new Country("mc", "Monaco", 377));
        countries.add(new Country("mn", "Mongolia", 976));
        countries.add(new Country("me", "Montenegro", 382));
        countries.add(new Country("ms", "Montserrat", 1));
        countries.add(new Country("ma", "Morocco", 212));
        countries.add(new Country("mz", "Mozambique", 258));
        countries.add(new Country("mm", "Myanmar (Burma)", 95));
        countries.add(new Country("na", "Namibia", 264));
        countries.add(new Country("nr", "Nauru", 674));
        countries.add(new Country("np", "Nepal", 977));
        countries.add(new Country("nl", "Netherlands", 31));
        // Third and last row with 599, after Caribbean Netherlands and Curaçao.
        countries.add(new Country("an", "Netherlands Antilles", 599));
        countries.add(new Country("nc", "New Caledonia", 687));
        countries.add(new Country("nz", "New Zealand", 64));
        countries.add(new Country("ni", "Nicaragua", 505));
        countries.add(new Country("ne", "Niger", 227));
        countries.add(new Country("ng", "Nigeria", 234));
        countries.add(new Country("nu", "Niue", 683));
        countries.add(new Country("nf", "Norfolk Island", 672));
        countries.add(new Country("kp", "North Korea", 850));
        countries.add(new Country("mp", "Northern Mariana Islands", 1));
        countries.add(new Country("no", "Norway", 47));
        countries.add(new Country("om", "Oman", 968));
        countries.add(new Country("pk", "Pakistan", 92));
        countries.add(new Country("pw", "Palau", 680));
        countries.add(new Country("ps", "Palestinian Territories", 970));
        countries.add(new Country("pa", "Panama", 507));
        countries.add(new Country("pg", "Papua New Guinea", 675));
        countries.add(new Country("py", "Paraguay", 595));
        countries.add(new Country("pe", "Peru", 51));
        countries.add(new Country("ph", "Philippines", 63));
        // Last of the five rows carrying 0 in list order.
        countries.add(new Country("pn", "Pitcairn Islands", 0));
        countries.add(new Country("pl", "Poland", 48));
        countries.add(new Country("pt", "Portugal", 351));
        countries.add(new Country("pr", "Puerto Rico", 1));
        countries.add(new Country("qa", "Qatar", 974));
        countries.add(new Country("re", "Réunion", 262));
        countries.add(new Country("ro", "Romania", 40));
        countries.add(new Country("ru", "Russia", 7));
        countries.add(new Country("rw", "Rwanda", 250));
        countries.add(new Country("bl", "Saint Barthélemy", 590));
        // 290 also marks Tristan da Cunha further down. A first-match scan for 290 returns Saint
        // Helena.
        countries.add(new Country("sh", "Saint Helena", 290));
        countries.add(new Country("kn", "Saint Kitts and Nevis", 1));
        countries.add(new Country("lc", "Saint Lucia", 1));
        countries.add(new Country("mf", "Saint Martin", 590));
        countries.add(new Country("pm", "Saint Pierre and Miquelon", 508));
        countries.add(new Country("ws", "Samoa", 685));
        countries.add(new Country("sm", "San Marino", 378));
        countries.add(new Country("st", "São Tomé and Príncipe", 239));
        countries.add(new Country("sa", "Saudi Arabia", 966));
        countries.add(new Country("sn", "Senegal", 221));
        countries.add(new Country("rs", "Serbia", 381));
        countries.add(new Country("sc", "Seychelles", 248));
        countries.add(new Country("sl", "Sierra Leone", 232));
        countries.add(new Country("sg", "Singapore", 65));
        // Sint Maarten is listed with 1, unlike Saint Martin above, which has 590, so the two
        // similar names cannot be told apart by code.
        countries.add(new Country("sx", "Sint Maarten", 1));
        countries.add(new Country("sk", "Slovakia", 421));
        countries.add(new Country("si", "Slovenia", 386));
        countries.add(new Country("sb", "Solomon Islands", 677));
        countries.add(new Country("so", "Somalia", 252));
        countries.add(new Country("za", "South Africa", 27));
        // Falkland Islands also uses 500.
        countries.add(new Country("gs", "South Georgia & South Sandwich Islands", 500));
        countries.add(new Country("kr", "South Korea", 82));
        countries.add(new Country("ss", "South Sudan", 211));
        countries.add(new Country("es", "Spain", 34));
        countries.add(new Country("lk", "Sri Lanka", 94));
        // Sorted under "St." as written, so it lands between Sri Lanka and Sudan rather than among
        // the rows whose names start with "Saint".
        countries.add(new Country("vc", "St. Vincent & Grenadines", 1));
        countries.add(new Country("sd", "Sudan", 249));
        countries.add(new Country("sr", "Suriname", 597));
        // 47 is shared with Norway, which comes earlier in the list.
        countries.add(new Country("sj", "Svalbard and Jan Mayen", 47));
        countries.add(new Country("sz", "Swaziland", 268));
        countries.add(new Country("se", "Sweden", 46));
        countries.add(new Country("ch", "Switzerland", 41));
        countries.add(new Country("sy", "Syria", 963));
        countries.add(new Country("tw", "Taiwan", 886));
        countries.add(new Country("tj", "Tajikistan", 992));
        countries.add(new Country("tz", "Tanzania", 255));
        countries.add(new Country("th", "Thailand", 66));
        countries.add(new Country("tl", "Timor-Leste", 670));
        countries.add(new Country("tg", "Togo", 228));
        countries.add(new Country("tk", "Tokelau", 690));
        countries.add(new Country("to", "Tonga", 676));
        countries.add(new Country("tt", "Trinidad and Tobago", 1));
        // Code "ta" with 290, the second row with that number after Saint Helena.
        countries.add(new Country("ta", "Tristan da Cunha", 290));
        countries.add(new Country("tn", "Tunisia", 216));
        countries.add(new Country("tr", "Turkey", 90));
        countries.add(new Country("tm", "Turkmenistan", 993));
        countries.add(new Country("tc", "Turks and Caicos Islands", 1));
        countries.add(new Country("tv", "Tuvalu", 688));
        // The name "U.S." sorts by its literal text, and '.' orders before 'g'. That places this
        // row and U.S. Virgin Islands ahead of Uganda.
        countries.add(new Country("us", "U.S.", 1));
        countries.add(new Country("vi", "U.S. Virgin Islands", 1));
        countries.add(new Country("ug", "Uganda", 256));
        countries.add(new Country("ua", "Ukraine", 380));
        countries.add(new Country("ae", "United Arab Emirates", 971));
        countries.add(new Country("gb", "United Kingdom", 44));
        countries.add(new Country("uy", "Uruguay", 598));
        countries.add(new Country("uz", "Uzbekistan", 998));
        countries.add(new Country("vu", "Vanuatu", 678));
        countries.add(new Country("va", "Vatican City", 379));
        countries.add(new Country("ve", "Venezuela", 58));
        countries.add(new Country("vn", "Vietnam", 84));
        countries.add(new Country("wf", "Wallis and Futuna", 681));
        // 212 is also Morocco's, so a first-match scan for 212 returns Morocco.
        countries.add(new Country("eh", "Western Sahara", 212));
        countries.add(new Country("ye", "Yemen", 967));
        countries.add(new Country("zm", "Zambia", 260));
        countries.add(new Country("zw", "Zimbabwe", 263));
        // Returned as a plain ArrayList, not wrapped read-only, so the caller may add, remove or
        // sort freely.
        return countries;
    }
}
