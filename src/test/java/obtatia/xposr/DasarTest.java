/*
 * Checks the lower layers directly, without pages: the installer and its seed rows, the Indonesian
 * number words, journal rows written and removed through Journal, and the 0 that updateData
 * returns on failure. The class setup installs a fresh database first.
 */
package obtatia.xposr;

import static obtatia.xposr.Uji.DB;
import static obtatia.xposr.Uji.sql;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import obtatia.acc.Journal;
import obtatia.db.connDb;
import obtatia.help.XSHelp;
import obtatia.xposr.db.Update;

public class DasarTest {

    @BeforeClass
    public static void mulai() throws Exception {
        // drops the test database and installs it anew
        Uji.servlet();
    }

    @Test
    public void installCreatesTablesAndSeedsOnceOnly() throws Exception {
        // Installing again on an installed database must not add seed rows twice, so each count
        // below stays 1.
        new Update().install(DB);
        assertEquals("14", sql("SELECT COUNT(*) FROM pg_tables WHERE schemaname='public'"));
        assertEquals("1", sql("SELECT COUNT(*) FROM profil WHERE nik='1002' AND loginusername='master1'"));
        assertEquals("1", sql("SELECT COUNT(*) FROM profil WHERE nik='1127' AND nama='AppStudio'"));
        assertEquals("1", sql("SELECT COUNT(*) FROM cust WHERE idcust='0000'"));
    }

    @Test
    public void terbilangFollowsTheWordRules() {
        XSHelp x = new XSHelp();
        assertEquals("Satu Juta Dua Ratus Lima Puluh Ribu ", x.terbilang("1250000"));
        assertEquals("Sebelas Ribu ", x.terbilang("11000"));
        assertEquals("Seribu Seratus ", x.terbilang("1100"));
        assertEquals("Tujuh Belas ", x.terbilang("17"));
        assertEquals("Sepuluh ", x.terbilang("10"));
        assertEquals("Sembilan Ratus Sembilan Puluh Sembilan ", x.terbilang("999"));
        // 21100005 splits into kata(21) + "Juta " + kata(100005), and 100005 gives "Seratus Ribu
        // Lima ".
        assertEquals("Dua Puluh Satu Juta Seratus Ribu Lima ", x.terbilang("21100005"));
    }

    @Test
    public void journalKeepsTwoRowsOfOneSecondAndHapusIdRemovesThem() throws Exception {
        Journal j = new Journal();
        // Both rows share idjournal JT1 and are written within a second; each gets its own
        // clock-based idtrans. tgl 12/18/2026 is stored as 2026-12-18, and petugas resolves to
        // AppStudio's nik 1127.
        assertEquals(1, j.aksiJournal(DB, "tambah", "JT1", "65", "12/18/2026", "uji", "1000", "debet", "AppStudio"));
        assertEquals(1, j.aksiJournal(DB, "tambah", "JT1", "70", "12/18/2026", "uji", "700", "debet", "AppStudio"));
        assertEquals("PENDAPATAN-PENDAPATAN|BEBAN POKOK PENJUALAN-BEBAN MATERIAL",
                sql("SELECT string_agg(journal, '|' ORDER BY akun) FROM acc_journal WHERE idjournal='JT1' AND tgl='2026-12-18' AND petugas='1127'"));
        // Any ktgr other than "tambah" deletes every row of the idjournal, so both rows go and the
        // count is 2.
        assertEquals(2, j.aksi(DB, "hapus-id", null, null, "JT1", null, null, null, null, null, "AppStudio"));
        assertEquals("0", sql("SELECT COUNT(*) FROM acc_journal WHERE idjournal='JT1'"));
    }

    @Test
    public void updateDataGivesZeroForAFailingStatement() throws Exception {
        // executeUpdate on a query and an insert into a missing table both throw; updateData
        // catches them and returns 0.
        assertEquals(0, new connDb().updateData(DB, "SELECT COUNT(*) FROM cust"));
        assertEquals(0, new connDb().updateData(DB, "INSERT INTO tidak_ada VALUES (1)"));
    }
}
