package obtatia.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JDBC to PostgreSQL. The database is the dbname of each call; host, port, user and password come
 * from the system properties xposr.dbhost, xposr.dbport, xposr.dbuser and xposr.dbpass. One
 * connection per database is kept open and shared, in autocommit. The values of a call fill the ?
 * of its sql in order; a text value takes its type from its place, as a quoted literal would.
 */
public class connDb {
    private static final Map<String, Connection> koneksi = new ConcurrentHashMap<>();

    private Connection conn(String dbname) throws SQLException, ClassNotFoundException {
        Connection c = koneksi.get(dbname);
        if (c == null || c.isClosed()) {
            Class.forName("org.postgresql.Driver");
            String url = "jdbc:postgresql://" + System.getProperty("xposr.dbhost", "localhost") + ":"
                    + System.getProperty("xposr.dbport", "5432") + "/" + dbname + "?stringtype=unspecified";
            c = DriverManager.getConnection(url, System.getProperty("xposr.dbuser", "postgres"),
                    System.getProperty("xposr.dbpass", "postgres"));
            koneksi.put(dbname, c);
        }
        return c;
    }

    private PreparedStatement siap(String dbname, String sql, Object... nilai) throws SQLException, ClassNotFoundException {
        PreparedStatement st = conn(dbname).prepareStatement(sql);
        for (int i = 0; i < nilai.length; i++) {
            st.setObject(i + 1, nilai[i]);
        }
        return st;
    }

    public ResultSet listData(String dbname, String sql, Object... nilai) throws SQLException, ClassNotFoundException {
        return siap(dbname, sql, nilai).executeQuery();
    }

    /**
     * The row count; 0 when the statement fails.
     */
    public int updateData(String dbname, String sql, Object... nilai) throws SQLException, ClassNotFoundException {
        try (PreparedStatement st = siap(dbname, sql, nilai)) {
            return st.executeUpdate();
        } catch (SQLException e) {
            System.out.println("Cannot Execute Properly: " + e.getMessage());
            return 0;
        }
    }

    public void updateData0(String dbname, String sql, Object... nilai) throws SQLException, ClassNotFoundException {
        updateData(dbname, sql, nilai);
    }

    /**
     * How many rows sql returns.
     */
    public int SizeRow(String dbname, String sql, Object... nilai) throws SQLException, ClassNotFoundException {
        ResultSet rset = listData(dbname, sql, nilai);
        int n = 0;
        while (rset.next()) {
            n++;
        }
        return n;
    }
}
