package obtatia.db.table;

import java.sql.SQLException;

import obtatia.db.connDb;

/**
 * The history table: one row for each action. The id is the database clock to the microsecond, so
 * two actions within one second are both kept.
 */
public class History extends connDb {

    public int tambah(String dbname, String ket, String nama) throws SQLException, ClassNotFoundException {
        return updateData(dbname, "INSERT INTO history (idhistory, nama, ket, waktu) "
                + "VALUES (to_char(clock_timestamp(),'YYMMDDHH24MISSUS'), ?, ?, current_timestamp)", nama, ket);
    }
}
