/*
 * Drives the product, purchase, sale and journal pages end to end through the Uji helpers and
 * checks both the HTML they answer and the rows they leave in the database. All tests share one
 * database and one servlet for the whole run, so each test uses its own product and purchase ids.
 * Each sale starts with jualan and gets lines added, and then it is paid or cancelled. After that,
 * stock counts, totals and journal rows are compared with values worked out from the inputs.
 */
package obtatia.xposr;

import static obtatia.xposr.Uji.BERHASIL;
import static obtatia.xposr.Uji.GAGAL;
import static obtatia.xposr.Uji.get;
import static obtatia.xposr.Uji.jeda;
import static obtatia.xposr.Uji.jualan;
import static obtatia.xposr.Uji.post;
import static obtatia.xposr.Uji.sql;
import static obtatia.xposr.Uji.stok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Test;

import obtatia.db.connDb;

public class TransaksiTest {

    @Test
    public void produkWithAStockBatchAndItsPriceChanged() throws Exception {
        // stok makes PK1 with a batch of 20 bought at 3.000 and priced at 5.000; the two rows
        // below are the product and that batch.
        String idps = stok("PK1", "811", "20");
        String page = get("produk", "idp", "PK1");
        assertTrue(page.contains("<td>Barang PK1</td><td>pcs</td><td>5.000</td>"));
        assertTrue(page.contains("<td>" + idps + "</td><td>pcs</td><td>3.000</td><td>20</td><td>proses</td>"));
        assertTrue(post("produk", "tomb", "ganti-hargajual", "idp", "PK1", "hargajual", "6.500").contains(BERHASIL));
        assertTrue(get("produk", "idp", "PK1").contains("<td>Barang PK1</td><td>pcs</td><td>6.500</td>"));
        // Sets the batch quantity straight from 20 to 18 without any sale; the deleted list below
        // shows that 18.
        assertTrue(post("produk", "tomb", "ganti-stok", "idprodukstok", idps, "qty", "18").contains(BERHASIL));
        assertTrue(get("produk", "all", "1").contains("<td>PK1</td><td>811</td><td>MERK UJI</td><td>Barang PK1</td>"));
        assertTrue(post("produk", "tomb", "hapus-produk", "idp", "PK1").contains(BERHASIL));
        assertTrue(get("produk", "del", "1").contains("<td>PK1</td>"));
        assertTrue(get("produk", "del", "1").contains("<td>6.500</td><td>1</td><td>5.000</td><td>18</td>"));
        assertTrue(post("produk", "tomb", "hapus-batal", "idp", "PK1").contains(BERHASIL));
        // The search term is lower case yet finds "Barang PK1", so undoing the delete puts the
        // product back where search reaches it.
        assertTrue(get("produk", "cari", "barang pk1").contains("<td>PK1</td>"));
    }

    @Test
    public void aQuoteInIdsNamesAndNotesIsKept() throws Exception {
        // induk must run first because tambah-produk takes Uji.merk.
        Uji.induk();
        assertTrue(post("produk", "tomb", "tambah-produk", "idp", "PQ'1", "plu", "851", "merk", Uji.merk, "nama", "Kacang D'Ani & Biji",
                "hargajual", "5.000", "qty", "1").contains(BERHASIL));
        // The history note keeps the id and name HTML-escaped, with the quote as &#39; and the
        // ampersand as &amp;, while the product page below shows the plain quote.
        assertEquals("1", sql("SELECT COUNT(*) FROM history WHERE ket LIKE '<b>tambah-produk</b> : PQ&#39;1/%/Kacang D&#39;Ani &amp; Biji/%'"));
        assertTrue(get("produk", "cari", "d'ani").contains("<td>PQ'1</td>"));
        assertTrue(post("produk", "tomb", "ganti-produk", "idp", "PQ'1", "plu", "851", "merk", Uji.merk, "nama", "Kacang D'Ani",
                "hargajual", "5.000", "qty", "1").contains(BERHASIL));
        assertTrue(post("produk", "tomb", "ganti-hargajual", "idp", "PQ'1", "hargajual", "6.000").contains(BERHASIL));
        assertTrue(post("produk", "tomb", "hapus-produk", "idp", "PQ'1").contains(BERHASIL));
        assertTrue(post("produk", "tomb", "hapus-batal", "idp", "PQ'1").contains(BERHASIL));
        // After the rename, the price change, the delete and the undo, the row shows the new name,
        // an empty unit cell because no satuan was sent, and the 6.000 price.
        assertTrue(get("produk", "idp", "PQ'1").contains("<td>Kacang D'Ani</td><td></td><td>6.000</td>"));

        assertTrue(post("pembelian", "tomb", "tambah-pembelian", "idt", "BQ1", "nom", "F'01", "tgl", "12/18/2026", "spl", Uji.suplier)
                .contains(BERHASIL));
        assertTrue(post("pembelian", "tomb", "tambah-pembelian-produk", "idt", "BQ1", "idp", "PQ'1", "qty", "2", "hrb", "3.000",
                "jml", "6.000").contains(BERHASIL));

        String idj = jualan();
        assertTrue(post("penjualan", "idj", idj, "tomb", "ganti-keterangan", "sts", "Titip ke Pak D'Ani").contains(BERHASIL));
        // The note is stored with its quote exactly as typed.
        assertEquals("Titip ke Pak D'Ani", sql("SELECT ket FROM trans_jual WHERE idtrans='" + idj + "'"));
    }

    @Test
    public void pembelianWithTwoLinesDoneAndReopened() throws Exception {
        Uji.induk();
        post("produk", "tomb", "tambah-produk", "idp", "PB1", "plu", "821", "merk", Uji.merk, "nama", "Beli Satu", "hargajual", "1", "qty", "1");
        post("produk", "tomb", "tambah-produk", "idp", "PB2", "plu", "822", "merk", Uji.merk, "nama", "Beli Dua", "hargajual", "1", "qty", "1");
        assertTrue(post("pembelian", "tomb", "tambah-pembelian", "idt", "BB1", "nom", "NB1", "tgl", "12/18/2026", "spl", Uji.suplier)
                .contains(BERHASIL));
        // Each purchase line waits out the clock second, so the two lines cannot get the same id.
        jeda();
        post("pembelian", "tomb", "tambah-pembelian-produk", "idt", "BB1", "idp", "PB1", "qty", "4", "hrb", "1.000", "jml", "4.000");
        jeda();
        post("pembelian", "tomb", "tambah-pembelian-produk", "idt", "BB1", "idp", "PB2", "qty", "2", "hrb", "2.500", "jml", "5.000");
        String page = get("pembelian", "idt", "BB1");
        // The header total of 9.000 is 4 × 1.000 plus 2 × 2.500. The date sent as 12/18/2026
        // (month/day/year) shows both as 2026-12-18 and as 18/12/2026.
        assertTrue(page.contains("<td>NB1</td><td>2026-12-18</td><td>18/12/2026</td><td>SUPLIER UJI</td><td>9.000</td>"));
        assertTrue(page.contains("<td>1</td><td>PB1</td><td>821</td><td>MERK UJI</td><td>Beli Satu</td><td>4</td><td>1.000</td><td>4.000</td>"));
        assertTrue(page.contains("<td>2</td><td>PB2</td><td>822</td><td>MERK UJI</td><td>Beli Dua</td><td>2</td><td>2.500</td><td>5.000</td>"));
        assertTrue(get("pembelian", "th", "2026", "bl", "12").contains("<td>BB1</td><td>NB1</td>"));

        // Marking the purchase done takes its date as day/month/year, unlike tambah-pembelian.
        // Finishing turns each line into a stock batch at its purchase price and posts the 9000
        // total as a credit on account 20.
        assertTrue(post("pembelian", "tomb", "ganti-status-pembelian", "idt", "BB1", "tgl", "18/12/2026", "sts", "Selesai")
                .contains(BERHASIL));
        assertEquals("PB1:4:1000,PB2:2:2500",
                sql("SELECT string_agg(produk||':'||qty||':'||hargabeli, ',' ORDER BY produk) FROM produk_stok WHERE idbeli='BB1'"));
        assertEquals("ASSET-PERSEDIAAN/kredit/9000/2026-12-18",
                sql("SELECT journal||'/'||ktgr||'/'||jumlah||'/'||tgl FROM acc_journal WHERE idjournal='BB1' AND akun='20'"));

        // Reopening with no date removes both the batches and every journal row of the purchase.
        assertTrue(post("pembelian", "tomb", "ganti-status-pembelian", "idt", "BB1", "sts", "proses").contains(BERHASIL));
        assertEquals("0", sql("SELECT COUNT(*) FROM acc_journal WHERE idjournal='BB1'"));
        assertEquals("proses", sql("SELECT status FROM trans_beli WHERE idtrans='BB1'"));
        assertEquals("0", sql("SELECT COUNT(*) FROM produk_stok WHERE idbeli='BB1'"));

        // done again, twice: the same batches and one journal row
        post("pembelian", "tomb", "ganti-status-pembelian", "idt", "BB1", "tgl", "18/12/2026", "sts", "selesai");
        post("pembelian", "tomb", "ganti-status-pembelian", "idt", "BB1", "tgl", "18/12/2026", "sts", "selesai");
        // string_agg would list a product twice if the second done had added batches, so this
        // equality shows that it added none; the lowercase "selesai" acts like "Selesai".
        assertEquals("PB1:4:1000,PB2:2:2500",
                sql("SELECT string_agg(produk||':'||qty||':'||hargabeli, ',' ORDER BY produk) FROM produk_stok WHERE idbeli='BB1'"));
        assertEquals("1", sql("SELECT COUNT(*) FROM acc_journal WHERE idjournal='BB1'"));
    }

    @Test
    public void penjualanItemsByIdAndPluQuantityChangedAndPaid() throws Exception {
        // PJ1 gets a batch of 10 bought at 3.000 and priced at 5.000.
        String idps = stok("PJ1", "831", "10");
        String idj = jualan();
        assertEquals("proses", sql("SELECT status FROM trans_jual WHERE idtrans='" + idj + "'"));
        // The four posts add PJ1 by id, by its PLU sent as barcode, then twice through the whole
        // form. Each post adds its own line of quantity 1 rather than raising one line, hence the
        // count of 4.
        assertTrue(post("penjualan", "idj", idj, "tomb", "tambah-id", "idp", "PJ1").contains(BERHASIL));
        jeda();
        assertTrue(post("penjualan", "idj", idj, "tomb", "tambah-kode", "barcode", "831").contains(BERHASIL));
        jeda();
        assertTrue(post("penjualan", form(idj, "barcode", "831")).contains(BERHASIL));
        jeda();
        assertTrue(post("penjualan", form(idj, "sidp", "PJ1")).contains(BERHASIL));
        assertEquals("4", sql("SELECT COUNT(*) FROM trans_jual_produk WHERE jual='" + idj + "'"));
        String idjp = sql("SELECT idjualproduk FROM trans_jual_produk WHERE jual='" + idj + "' AND peringkat=2");
        // Raising that line from qty0 1 to qty 3 takes two more from the batch: 10 minus 6 items
        // leaves 4, and the sale totals 6 × 5.000 = 30.000.
        assertTrue(post("penjualan", "idj", idj, "tomb", "ganti", "idjp", idjp, "idprodukstok", idps, "qty0", "1", "qty", "3",
                "hrg", "5000").contains(BERHASIL));
        assertEquals("4", sql("SELECT qty FROM produk_stok WHERE idprodukstok='" + idps + "'"));
        assertTrue(get("penjualan", "idj", idj).contains("<td>6</td><td>30.000</td></tr>"));

        // Paying twice must act only once, which the stock and journal checks below prove.
        for (int i = 0; i < 2; i++) {
            assertTrue(post("penjualan", "idj", idj, "tomb", "bayar", "nil", "30.000", "bayar", "35.000", "sisa", "5.000")
                    .contains(BERHASIL));
        }
        // kembali 5000 is 35000 − 30000, and jumlahbeli 18000 is 6 items × the 3.000 purchase
        // price; the stock staying at 4 shows that payment takes nothing more from the batch.
        assertEquals("selesai/30000/35000/5000/18000",
                sql("SELECT status||'/'||jumlah||'/'||bayar||'/'||kembali||'/'||jumlahbeli FROM trans_jual WHERE idtrans='" + idj + "'"));
        assertEquals("4", sql("SELECT qty FROM produk_stok WHERE idprodukstok='" + idps + "'"));
        // There is exactly one income debit of 30000 and one cost debit of 18000; a second payment
        // that posted again would show each twice in the aggregate.
        assertEquals("65:PENDAPATAN-PENDAPATAN:30000,70:BEBAN POKOK PENJUALAN-BEBAN MATERIAL:18000",
                sql("SELECT string_agg(akun||':'||journal||':'||jumlah, ',' ORDER BY akun) FROM acc_journal WHERE idjournal='" + idj + "' AND ktgr='debet'"));
        assertTrue(get("penjualan", "th", "2026", "bl", "12").contains("<td>" + idj + "</td>"));
    }

    @Test
    public void aMemberPaysTheMemberPrice() throws Exception {
        stok("PJ4", "834", "5");
        // Sets hargajualqty to 4500 directly in the database, below the 5.000 hargajual that stok
        // gives.
        new connDb().updateData(Uji.DB, "UPDATE produk SET hargajualqty=4500 WHERE idproduk='PJ4'");
        String idj = jualan();
        assertTrue(post("penjualan", "idj", idj, "tombcust", "tambah-konsumen-penjualan", "nama", "Dewi Uji", "almt", "Garut", "telp", "1")
                .contains(BERHASIL));
        assertTrue(post("penjualan", "idj", idj, "tomb", "tambah-id", "idp", "PJ4").contains(BERHASIL));
        // With a customer attached to the sale, the line takes hargajualqty 4500 instead of
        // hargajual 5.000, and with qty 1 its jumlah is the same 4500.
        assertEquals("4500/4500", sql("SELECT hargajual||'/'||jumlah FROM trans_jual_produk WHERE jual='" + idj + "'"));
    }

    // the page's whole form of the sale, every field empty but idj and the one given
    static String[] form(String idj, String nama, String nilai) {
        // Pairs come out as name, value in FORM order, the layout that request() reads. For
        // example, if FORM held idj and barcode, form("5", "barcode", "831") would give idj, 5,
        // barcode, 831.
        return Arrays.stream(Halaman.FORM.get("penjualan"))
                .flatMap(f -> Stream.of(f, f.equals("idj") ? idj : f.equals(nama) ? nilai : "")).toArray(String[]::new);
    }

    @Test
    public void itemBeyondTheStockIsRefused() throws Exception {
        // Adding the line leaves the batch of 2 at 1. Asking for 5 would need 4 more, so the
        // change is refused, and neither the batch nor the line quantity moves.
        String idps = stok("PJ2", "832", "2");
        String idj = jualan();
        post("penjualan", "idj", idj, "tomb", "tambah-id", "idp", "PJ2");
        String idjp = sql("SELECT idjualproduk FROM trans_jual_produk WHERE jual='" + idj + "'");
        assertTrue(post("penjualan", "idj", idj, "tomb", "ganti", "idjp", idjp, "idprodukstok", idps, "qty0", "1", "qty", "5",
                "hrg", "5000").contains(GAGAL));
        assertEquals("1", sql("SELECT qty FROM produk_stok WHERE idprodukstok='" + idps + "'"));
        assertEquals("1", sql("SELECT qty FROM trans_jual_produk WHERE idjualproduk='" + idjp + "'"));
    }

    @Test
    public void cancelledPenjualanGivesItsStockBack() throws Exception {
        // Adding one line takes the batch from 5 to 4. Cancelling returns that 1 and deletes the
        // sale's lines, leaving status batal with 0 lines.
        String idps = stok("PJ3", "833", "5");
        String idj = jualan();
        post("penjualan", "idj", idj, "tomb", "tambah-id", "idp", "PJ3");
        assertEquals("4", sql("SELECT qty FROM produk_stok WHERE idprodukstok='" + idps + "'"));
        assertTrue(post("penjualan", "idj", idj, "tomb", "ganti-status", "sts", "batal").contains(BERHASIL));
        assertEquals("5", sql("SELECT qty FROM produk_stok WHERE idprodukstok='" + idps + "'"));
        assertEquals("batal/0", sql("SELECT status||'/'||(SELECT COUNT(*) FROM trans_jual_produk WHERE jual=idtrans) FROM trans_jual WHERE idtrans='" + idj + "'"));
    }

    @Test
    public void accPostsAJournalEntry() throws Exception {
        assertTrue(get("acc").contains("<td>EKUITAS-MODAL DISETOR</td><td>ASSET-PERSEDIAAN</td>"));
        assertTrue(post("acc", "tomb", "tambah", "idt", "JA1", "akn", "55", "tgl", "12/18/2026", "ket", "Modal awal",
                "jml", "1000000", "ktgrakn", "kredit").contains(BERHASIL));
        // The posted row keeps account 55's name, turns 12/18/2026 into 2026-12-18, and stores
        // amount and side as sent; the petugas value is not in the request, so the servlet
        // supplies it.
        assertEquals("EKUITAS-MODAL DISETOR/55/2026-12-18/Modal awal/1000000/kredit/1127",
                sql("SELECT journal||'/'||akun||'/'||tgl||'/'||ket||'/'||jumlah||'/'||ktgr||'/'||petugas FROM acc_journal WHERE idjournal='JA1'"));
    }
}
