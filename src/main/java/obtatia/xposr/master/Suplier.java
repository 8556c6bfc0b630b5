/*
 * Keeps supplier records in the suplier table: it lists them by deleted state, reads one by
 * idsuplier and writes them from a form. doPost passes the tomb parameter to aksi as its category,
 * then logs a History entry and returns the Lapor text. Before an insert or an edit, aksi asks cek
 * whether another supplier already has the same name.
 */
package obtatia.xposr.master;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.xposr.db.Db;

public class Suplier extends Db {
    History his = new History();
    Lapor lapor = new Lapor();
    int x = 0;
    String hsl = "", hket = "", qry = "";

    public static void main(String args[]) {
        System.out.println("ObtaTia");
    }

    public String[] detail(String dbname, String ids) throws SQLException, ClassNotFoundException {
        String[] lic = null;
        ResultSet rset = listData(dbname, "SELECT  COALESCE(nama,''),  COALESCE(alamat,''),  COALESCE(telp,''),  xcreated, xmodified, xdeleted "
                + " FROM suplier WHERE idsuplier=?", ids);
        rset.next();
        lic = new String[]{
            rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6)
        };
        return lic;
    }

    /**
     * Any non-null del, even an empty string, selects the soft-deleted suppliers; null selects the
     * active ones.
     */
    public String[][] list(String dbname, String del) throws SQLException, ClassNotFoundException {
        if (del != null) {
            qry = "SELECT idsuplier, COALESCE(nama,''), COALESCE(alamat,''), COALESCE(telp,'') FROM suplier WHERE xdeleted IS NOT NULL ORDER BY nama";
        } else {
            qry = "SELECT idsuplier, COALESCE(nama,''), COALESCE(alamat,''), COALESCE(telp,'') FROM suplier WHERE xdeleted IS NULL ORDER BY nama";
        }
        // Each row is replaced by a four-element array, so rows hold idsuplier, nama, alamat and
        // telp whatever the declared width.
        String[][] lic = new String[SizeRow(dbname, qry)][2];
        String[] lic1 = null;
        int in = 0;
        ResultSet rset = listData(dbname, qry);
        while (rset.next()) {
            lic1 = new String[]{
                rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4)
            };
            lic[in] = lic1;
            in++;
        }
        return lic;
    }

    public String doPost(HttpServletRequest request, String dbname, String namauser) throws ServletException, SQLException, ClassNotFoundException {
        try {
            String tomb = request.getParameter("tomb");
            String idt = request.getParameter("idt");
            String nama = request.getParameter("nama");
            String alamat = request.getParameter("alamat");
            String telp = request.getParameter("telp");
            if (tomb != null) {
                // tomb reaches aksi unchanged, so its value picks the SQL. A null nama with tambah
                // or ganti throws a NullPointerException and ends in the catch as ilapor(0).
                x = aksi(dbname, tomb, idt, nama, alamat, telp);
                hket = "<b>"+tomb+"-suplier</b> : " + idt + "/" + nama + "/" + alamat + "/" + telp;
                his.tambah(dbname, hket, namauser);
                hsl = lapor.ilapor(x);
            }
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            hsl = lapor.ilapor(0);
        }
        return hsl;
    }   
    public boolean cek(String dbname, String nama, String idt) throws SQLException, ClassNotFoundException {
        boolean tf=false;
        // Names are compared in lower case. IS DISTINCT FROM treats null as a value, so with idt
        // null every row counts and any existing name fails. With an id, the supplier's own row is
        // left out, so saving it under its current name passes.
        ResultSet cek=listData(dbname, "SELECT COUNT(*) FROM suplier WHERE LOWER(nama)=? AND idsuplier IS DISTINCT FROM ?", nama.toLowerCase(), idt);
        cek.next();
        // true when no other supplier than idt has this name
        if(cek.getInt(1)==0) tf=true;
        else tf=false;
        return tf;
    }    
    public int aksi(String dbname, String ktgr, String idt, String nama, String alamat, String telp) throws SQLException, ClassNotFoundException {
        Object[] v = {idt};
        if (ktgr.equals("tambah")) {
            qry = "INSERT INTO suplier (idsuplier, nama, alamat, telp, xcreated) "
                    + "VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), ?, ?, ?, CURRENT_TIMESTAMP)";
            // Names are stored in upper case, which the lower-case comparison in cek still
            // matches.
            v = new Object[]{nama.toUpperCase(), alamat, telp};
        } else if (ktgr.equals("ganti")) {
            qry = "UPDATE suplier SET nama = ?, alamat = ?, telp = ?, xmodified = CURRENT_TIMESTAMP "
                    + "WHERE idsuplier = ?";
            v = new Object[]{nama.toUpperCase(), alamat, telp, idt};
        } else if (ktgr.equals("hapus-batal")) {
            qry = "UPDATE suplier SET xdeleted = NULL WHERE idsuplier = ?";
        } else {
            qry = "UPDATE suplier SET xdeleted = CURRENT_TIMESTAMP WHERE idsuplier = ?";
        }
        // inserts and edits only run when the name is not taken by another supplier
        if(!ktgr.contains("hapus")) {
            // When the name is taken no query runs, and x keeps its earlier value.
            if(cek(dbname, nama, ktgr.equals("ganti") ? idt : null)) x = updateData(dbname, qry, v);
        }
        else x = updateData(dbname, qry, v);
        return x;
    }
}
