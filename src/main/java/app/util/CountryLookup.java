package app.util;

import java.util.Locale;

/**
 * The country code that AppHelper.getCountryCode falls back on when the SIM has none.
 */
public class CountryLookup {

    static String countryCode = "";

    public static void fetchCountryCode() {
        // Until this runs, the code stays empty and the locale fallback is used.
        countryCode = Locale.getDefault().getCountry();
    }
}
