package obtatia.acc;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;
import obtatia.xposr.Acc;

/**
 * Rows of acc_journal. The parameters follow its columns.
 */
public class Journal extends connDb {

    /**
     * "tambah" inserts one row, its petugas the nik of the profil named namauser. Any other ktgr
     * deletes the rows of idjournal. Returns the row count.
     */
    public int aksi(String dbname, String ktgr, String idtrans, String journal, String idjournal, String akun,
            String tgl, String ket, String jumlah, String ktgrakun, String namauser)
            throws SQLException, ClassNotFoundException {
        if (ktgr.equals("tambah")) {
            return updateData(dbname, "INSERT INTO acc_journal (idtrans, journal, idjournal, akun, tgl, ket, jumlah, ktgr, petugas, xcreated) "
                    + "VALUES (?, ?, ?, ?, CAST(? AS date), ?, CAST(? AS double precision), ?, (SELECT nik FROM profil WHERE nama=?), current_timestamp)",
                    idtrans, journal, idjournal, akun, tgl, ket, jumlah, ktgrakun, namauser);
        }
        return updateData(dbname, "DELETE FROM acc_journal WHERE idjournal=?", idjournal);
    }

    /**
     * aksi with a new idtrans, the database clock to the microsecond, and the account's name as
     * the journal. tgl is m/d/y.
     */
    public int aksiJournal(String dbname, String ktgr, String idjournal, String akun, String tgl, String ket,
            String jumlah, String ktgrakun, String namauser) throws SQLException, ClassNotFoundException {
        ResultSet rset = listData(dbname, "SELECT to_char(clock_timestamp(),'YYMMDDHH24MISSUS')");
        rset.next();
        return aksi(dbname, ktgr, rset.getString(1), new Acc().namaJournal(akun), idjournal, akun, tgl, ket,
                jumlah, ktgrakun, namauser);
    }
}
