/*
 * Spells dates and amounts as Indonesian words. AngkaBulan uses duaAngka to turn each month's
 * index into a two-digit key. terbilang splits an amount by place value in the recursive kata,
 * reading small numbers from the angka table.
 */
package obtatia.help;

/**
 * Text helpers for dates and amounts, in Indonesian.
 */
public class XSHelp {

    /**
     * Index 0 is January, so month number i+1 is at index i.
     */
    String[] bulan = { "Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus",
            "September", "Oktober", "November", "Desember" };

    /**
     * Index 0 is "", and 10 and 11 have their own words, so kata never builds "Satu Belas" or
     * "Satu Puluh".
     */
    String[] angka = { "", "Satu", "Dua", "Tiga", "Empat", "Lima", "Enam", "Tujuh", "Delapan",
            "Sembilan", "Sepuluh", "Sebelas" };

    /**
     * "01" to "12" give the month's name; anything else gives "".
     */
    public String AngkaBulan(String bl) {
        // bl must be zero-padded: "03" gives "Maret", but "3" and "13" match no month.
        for (int i = 0; i < bulan.length; i++) {
            if (duaAngka(Integer.toString(i + 1)).equals(bl)) {
                return bulan[i];
            }
        }
        return "";
    }

    /**
     * Only a one-character string is padded, e.g. "5" gives "05"; "12" and "123" come back
     * unchanged.
     */
    public String duaAngka(String angka) {
        if (angka.length() < 2) {
            angka = "0" + angka;
        }
        return angka;
    }

    /**
     * The amount in words, each followed by a space: "1100" gives "Seribu Seratus ".
     */
    public String terbilang(String digits) {
        // digits must parse as a long; surrounding spaces are trimmed first.
        long n = Long.parseLong(digits.trim());
        return n == 0 ? "Nol " : kata(n);
    }

    private String kata(long n) {
        if (n < 12) {
            return n == 0 ? "" : angka[(int) n] + " ";
        } else if (n < 20) {
            // 12 to 19 become the unit plus "Belas", e.g. 17 gives "Tujuh Belas ".
            return kata(n - 10) + "Belas ";
        } else if (n < 100) {
            return kata(n / 10) + "Puluh " + kata(n % 10);
        } else if (n < 200) {
            // 100 to 199 and 1000 to 1999 take the fused words "Seratus" and "Seribu", so 1100
            // gives "Seribu Seratus ".
            return "Seratus " + kata(n - 100);
        } else if (n < 1000) {
            return kata(n / 100) + "Ratus " + kata(n % 100);
        } else if (n < 2000) {
            return "Seribu " + kata(n - 1000);
        } else if (n < 1000000L) {
            return kata(n / 1000) + "Ribu " + kata(n % 1000);
        } else if (n < 1000000000L) {
            return kata(n / 1000000L) + "Juta " + kata(n % 1000000L);
        } else if (n < 1000000000000L) {
            return kata(n / 1000000000L) + "Milyar " + kata(n % 1000000000L);
        }
        return kata(n / 1000000000000L) + "Triliun " + kata(n % 1000000000000L);
    }
}
