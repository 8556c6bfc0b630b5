/*
 * Drives the master-data pages (toko, cust, merk, suplier) through the servlet's post and get,
 * then checks both the HTML and the rows in the database. The tests cover adding, editing,
 * deleting and restoring, the refusal of duplicates, one history row per action, and the failure
 * message. Some tests reinstall the database first, and jeda is called before adds.
 */
package obtatia.xposr;

import static obtatia.xposr.Uji.BERHASIL;
import static obtatia.xposr.Uji.DB;
import static obtatia.xposr.Uji.GAGAL;
import static obtatia.xposr.Uji.get;
import static obtatia.xposr.Uji.jeda;
import static obtatia.xposr.Uji.post;
import static obtatia.xposr.Uji.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import obtatia.db.connDb;
import obtatia.xposr.master.Cust;

public class MasterTest {

    @Test
    public void tokoAddedEditedAndShown() throws Exception {
        Uji.servlet();
        new connDb().updateData(DB, "UPDATE toko SET status='lama' WHERE status='aktif'");
        // The apostrophe passes through unchanged: esc leaves single quotes alone, so the page
        // shows "D'Uji" as typed.
        assertTrue(post("toko", "tomb", "tambah", "idt", "TU1", "nama", "Toko D'Uji", "alamat", "Jl. Uji 1", "telp", "0811",
                "nama1", "Pak Uji").contains(BERHASIL));
        assertTrue(get("toko").contains("<td>TU1</td><td>Toko D'Uji</td><td>Jl. Uji 1</td>"));
        assertTrue(post("toko", "tomb", "ganti", "idt", "TU1", "nama", "Toko D'Uji Baru", "alamat", "Jl. Uji 2", "telp", "0811",
                "nama1", "Pak Uji").contains(BERHASIL));
        assertTrue(get("toko").contains("<td>Toko D'Uji Baru</td><td>Jl. Uji 2</td>"));
    }

    @Test
    public void custAddedFoundEditedAndDeleted() throws Exception {
        jeda();
        assertTrue(post("cust", "tomb", "tambah", "nama", "Ani Uji", "almt", "Bandung", "telp", "0811").contains(BERHASIL));
        // The test expects the search to ignore case and match part of the name.
        assertTrue(get("cust", "cari", "ANI U").contains("<td>Ani Uji</td><td>Bandung</td>"));
        // The id is generated on insert, so it is read back from the table.
        String idc = sql("SELECT idcust FROM cust WHERE nama='Ani Uji'");
        assertTrue(get("cust", "idc", idc).contains("<td>0811</td>"));
        assertTrue(post("cust", "tomb", "ganti", "idc", idc, "nama", "Ani Uji", "almt", "Cimahi", "telp", "0812").contains(BERHASIL));
        assertEquals("Cimahi", sql("SELECT alamat FROM cust WHERE idcust='" + idc + "'"));
        // only the phone changes: the customer's own row is no duplicate
        assertTrue(post("cust", "tomb", "ganti", "idc", idc, "nama", "Ani Uji", "almt", "Cimahi", "telp", "0813").contains(BERHASIL));
        assertEquals("0813", sql("SELECT telp FROM cust WHERE idcust='" + idc + "'"));
        // Deleting a customer removes the row itself, so its count drops to 0, unlike merk and
        // suplier, which can be restored.
        assertTrue(post("cust", "tomb", "hapus", "idc", idc).contains(BERHASIL));
        assertEquals("0", sql("SELECT COUNT(*) FROM cust WHERE nama='Ani Uji'"));
    }

    @Test
    public void duplicateCustOrMerkIsRefused() throws Exception {
        jeda();
        post("cust", "tomb", "tambah", "nama", "Budi Uji", "almt", "Garut", "telp", "1");
        post("merk", "tomb", "tambah", "nama", "Ganda");
        jeda();
        // The spaces around the name do not stop the duplicate check.
        assertTrue(post("cust", "tomb", "tambah", "nama", " Budi Uji ", "almt", "Garut", "telp", "2").contains(GAGAL));
        // Merk names are stored upper-case, so "ganda" collides with "GANDA".
        assertTrue(post("merk", "tomb", "tambah", "nama", "ganda").contains(GAGAL));
        assertEquals("1", sql("SELECT COUNT(*) FROM cust WHERE nama='Budi Uji'"));
        assertEquals("1", sql("SELECT COUNT(*) FROM produk_merk WHERE nama='GANDA'"));
        // The same name with another address is accepted, so a duplicate is a name and address
        // pair.
        post("cust", "tomb", "tambah", "nama", "Budi Uji", "almt", "Tasik", "telp", "3");
        String idc = sql("SELECT idcust FROM cust WHERE alamat='Tasik'");
        // Changing the Tasik customer's address to Garut would recreate the pair already held, so
        // the change is refused.
        assertTrue(post("cust", "tomb", "ganti", "idc", idc, "nama", "Budi Uji", "almt", "Garut", "telp", "3").contains(GAGAL));

        // one Cust for two adds of the same pair
        jeda();
        Cust cust = new Cust();
        assertEquals(1, cust.aksi(DB, "tambah", null, "Cici Uji", "Garut", "4"));
        jeda();
        // The second add of the same pair through the same object returns 0.
        assertEquals(0, cust.aksi(DB, "tambah", null, "Cici Uji", "Garut", "4"));
        assertEquals("1", sql("SELECT COUNT(*) FROM cust WHERE nama='Cici Uji'"));
    }

    @Test
    public void merkAddedRenamedDeletedAndRestored() throws Exception {
        jeda();
        assertTrue(post("merk", "tomb", "tambah", "nama", "Sedap Uji").contains(BERHASIL));
        String idm = sql("SELECT idmerk FROM produk_merk WHERE nama='SEDAP UJI'");
        // The new name is stored upper-case too, as the detail below shows.
        assertTrue(post("merk", "tomb", "ganti", "idt", idm, "nama", "Sedaap Uji").contains(BERHASIL));
        assertTrue(get("merk", "idm", idm).contains("<td>SEDAAP UJI</td>"));
        assertTrue(post("merk", "tomb", "hapus", "idt", idm).contains(BERHASIL));
        // A deleted merk leaves the plain list but stays in the del list, and hapus-batal brings
        // it back under the same id.
        assertFalse(get("merk").contains("SEDAAP UJI"));
        assertTrue(get("merk", "del", "1").contains("<td>" + idm + "</td><td>SEDAAP UJI</td>"));
        assertTrue(post("merk", "tomb", "hapus-batal", "idt", idm).contains(BERHASIL));
        assertTrue(get("merk").contains("<td>" + idm + "</td><td>SEDAAP UJI</td>"));
    }

    @Test
    public void suplierAddedEditedDeletedAndRestored() throws Exception {
        jeda();
        assertTrue(post("suplier", "tomb", "tambah", "nama", "Sumber Uji", "alamat", "Jakarta", "telp", "021").contains(BERHASIL));
        String ids = sql("SELECT idsuplier FROM suplier WHERE nama='SUMBER UJI'");
        assertTrue(post("suplier", "tomb", "ganti", "idt", ids, "nama", "Sumber Uji Jaya", "alamat", "Bogor", "telp", "0251")
                .contains(BERHASIL));
        // Only the supplier's name is upper-cased; the address and phone are kept as typed.
        assertTrue(get("suplier", "ids", ids).contains("<td>SUMBER UJI JAYA</td><td>Bogor</td><td>0251</td>"));
        assertTrue(post("suplier", "tomb", "ganti", "idt", ids, "nama", "Sumber Uji Jaya", "alamat", "Gg. Mu'in", "telp", "0251")
                .contains(BERHASIL));
        assertTrue(get("suplier", "ids", ids).contains("<td>SUMBER UJI JAYA</td><td>Gg. Mu'in</td>"));
        assertTrue(post("suplier", "tomb", "hapus", "idt", ids).contains(BERHASIL));
        assertFalse(get("suplier").contains("SUMBER UJI JAYA"));
        assertTrue(get("suplier", "del", "1").contains("<td>" + ids + "</td><td>SUMBER UJI JAYA</td>"));
        assertTrue(post("suplier", "tomb", "hapus-batal", "idt", ids).contains(BERHASIL));
        assertTrue(get("suplier").contains("<td>" + ids + "</td><td>SUMBER UJI JAYA</td>"));
    }

    @Test
    public void everyActionWritesAHistoryRow() throws Exception {
        // Every post below uses the id H0, which no row has, yet each action still adds exactly
        // one history row, eight in all.
        Uji.servlet();
        int awal = Integer.parseInt(sql("SELECT COUNT(*) FROM history"));
        post("toko", "tomb", "ganti", "idt", "H0", "nama", "H");
        post("cust", "tomb", "hapus", "idc", "H0");
        post("merk", "tomb", "hapus", "idt", "H0");
        post("suplier", "tomb", "hapus", "idt", "H0");
        post("produk", "tomb", "hapus-produk", "idp", "H0");
        post("pembelian", "tomb", "hapus-pembelian", "idt", "H0");
        post("penjualan", "idj", "H0", "tomb", "ganti-keterangan", "sts", "H");
        post("acc", "tomb", "hapus", "idt", "H0", "akn", "55");
        assertEquals(awal + 8, Integer.parseInt(sql("SELECT COUNT(*) FROM history")));
        // The history text names the action per table, e.g. the merk's "hapus" is recorded as
        // "hapus-merk", followed by the id and a slash.
        assertEquals("1", sql("SELECT COUNT(*) FROM history WHERE ket LIKE '<b>hapus-merk</b> : H0/%' AND nama='AppStudio'"));
    }

    @Test
    public void anActionThatFailsSaysGagal() throws Exception {
        // A merk add with no name fails.
        assertTrue(post("merk", "tomb", "tambah").contains(GAGAL));
        // A database that does not exist gives the failure message, not an exception.
        assertTrue(new Cust().doPost(Uji.request("POST", "cust", "tomb", "tambah", "nama", "X"), "xposr_tidak_ada", "AppStudio")
                .contains(GAGAL));
        // Adding an unknown product to a sale fails.
        assertTrue(post("penjualan", "idj", Uji.jualan(), "tomb", "tambah-id", "idp", "TIDAK-ADA").contains(GAGAL));
        // A journal add with no account fails.
        assertTrue(post("acc", "tomb", "tambah", "idt", "JA0", "tgl", "12/18/2026", "jml", "1", "ktgrakn", "debet").contains(GAGAL));
    }
}
