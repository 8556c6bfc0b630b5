/*
 * Renders sale invoices as PDF through the servlet and checks the text of their first page. Each
 * test builds its sale with the Uji helpers, posts changes, then reads the PDF back with iText, so
 * a check sees only what the layout prints on page one.
 */
package obtatia.xposr;

import static obtatia.xposr.Uji.jeda;
import static obtatia.xposr.Uji.jualan;
import static obtatia.xposr.Uji.pdf;
import static obtatia.xposr.Uji.post;
import static obtatia.xposr.Uji.stok;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

public class PdfTest {

    static String teks(String page, String idj, String ver) throws Exception {
        // Extracts only the text of page 1 from the PDF that a GET of the page returns for sale
        // idj and ver, so anything that spills onto a second page is not seen.
        return PdfTextExtractor.getTextFromPage(new PdfReader(pdf(page, "idj", idj, "ver", ver)), 1);
    }

    @Test
    public void paidInvoiceShowsPaidAndChangeRowsAndTheAmountInWords() throws Exception {
        stok("PI1", "841", "10");
        String idj = jualan();
        post("penjualan", "idj", idj, "tomb", "tambah-id", "idp", "PI1");
        String buka = teks("invoice", idj, "2");
        assertTrue(buka, buka.contains("Barang PI1"));
        // Before any payment the paid rows are absent; they appear only after the bayar post
        // below.
        assertFalse(buka, buka.contains("Dibayar"));

        post("penjualan", "idj", idj, "tomb", "bayar", "nil", "5.000", "bayar", "10.000", "sisa", "5.000");
        // Both invoice pages, each with its own ver value, must show the same paid rows.
        for (String[] cara : new String[][] { { "invoice", "2" }, { "invoice58", "1" } }) {
            String lunas = teks(cara[0], idj, cara[1]);
            assertTrue(lunas, lunas.contains("Dibayar") && lunas.contains("10.000") && lunas.contains("Sisa"));
            assertTrue(lunas, lunas.contains("# Lima Ribu Rupiah #") && lunas.contains("Desember"));
        }
    }

    @Test
    public void anAddressWithNoSpaceAfterItsEightiethCharacterIsPrinted() throws Exception {
        String idj = jualan();
        // The address is 104 characters long and its last space is the 65th character, so
        // everything past the 80th is one run with nowhere to break; the asserts check that its
        // tail still reaches the page.
        post("penjualan", "idj", idj, "tombcust", "tambah-konsumen-penjualan", "nama", "Eka Uji", "telp", "1",
                "almt", "Jalan Raya Cibaduyut Gang Kelinci Nomor 12 RT 03 RW 04 Kelurahan Cibaduyut-Kidul-Kota-Bandung-Jawa-Barat");
        String teks = teks("invoice", idj, "2");
        assertTrue(teks, teks.contains("Eka Uji") && teks.contains("Kidul-Kota-") && teks.contains("Bandung-Jawa-Barat"));
    }
}
