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
 * connection per database is kept open and shared, in autocommit.
 */
public class connDb {
    private static final Map<String, Connection> koneksi = new ConcurrentHashMap<>();

    private Connection conn(String dbname) throws SQLException, ClassNotFoundException {
        Connection c = koneksi.get(dbname);
        if (c == null || c.isClosed()) {
            Class.forName("org.postgresql.Driver");
            String url = "jdbc:postgresql://" + System.getProperty("xposr.dbhost", "localhost") + ":"
                    + System.getProperty("xposr.dbport", "5432") + "/" + dbname;
            c = DriverManager.getConnection(url, System.getProperty("xposr.dbuser", "postgres"),
                    System.getProperty("xposr.dbpass", "postgres"));
            koneksi.put(dbname, c);
        }
        return c;
    }

    public ResultSet listData(String dbname, String sql) throws SQLException, ClassNotFoundException {
        return conn(dbname).createStatement().executeQuery(sql);
    }

    /**
     * The row count; 0 when the statement fails. The values, if any, fill the ? of sql in order.
     */
    public int updateData(String dbname, String sql, Object... nilai) throws SQLException, ClassNotFoundException {
        try (PreparedStatement st = conn(dbname).prepareStatement(sql)) {
            for (int i = 0; i < nilai.length; i++) {
                st.setObject(i + 1, nilai[i]);
            }
            return st.executeUpdate();
        } catch (SQLException e) {
            System.out.println("Cannot Execute Properly: " + e.getMessage());
            return 0;
        }
    }

    public void updateData0(String dbname, String sql) throws SQLException, ClassNotFoundException {
        updateData(dbname, sql);
    }

    /**
     * How many rows sql returns.
     */
    public int SizeRow(String dbname, String sql) throws SQLException, ClassNotFoundException {
        ResultSet rset = listData(dbname, sql);
        int n = 0;
        while (rset.next()) {
            n++;
        }
        return n;
    }
}
