/*
 * Manages the shop record in the toko table, where detail reads the row with status aktif. doPost
 * handles only the tomb values ganti and tambah; each goes through aksi and then writes a History
 * entry. It returns the Lapor text for x, or for 0 after an exception.
 */
package obtatia.xposr.master;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.xposr.db.Db;

public class Toko extends Db {
    History his=new History();
    Lapor lapor=new Lapor();
    int x=0;
    String hsl="", hket="", qry="";

    public static void main (String args[])
    {
        System.out.println("ObtaTia");
    }  

    public String doPost(HttpServletRequest request, String dbname, String namauser)  throws ServletException, SQLException, ClassNotFoundException  {
        try {
            String tomb=request.getParameter("tomb");
            String idt=request.getParameter("idt");
            String nama=request.getParameter("nama");
            String alamat=request.getParameter("alamat");
            String telp=request.getParameter("telp");
            String nama1=request.getParameter("nama1");
            if(tomb!=null) {
                if(tomb.equals("ganti")) {
                    x=aksi(dbname, "ganti",idt, nama, alamat, telp, nama1);
                    hket="<b>TOKO-ganti:</b> : "+nama+"/"+alamat+"/"+telp+"/"+nama1;
                    his.tambah(dbname, hket, namauser);
                }
                else if(tomb.equals("tambah")) {
                    x=aksi(dbname, "tambah",idt, nama, alamat, telp, nama1);
                    hket="<b>TOKO-tambah:</b> : "+nama+"/"+alamat+"/"+telp+"/"+nama1;
                    his.tambah(dbname, hket, namauser);
                }
            }
            // This runs even when tomb is null or unrecognised, so the result then reflects
            // whatever x held before.
            hsl=lapor.ilapor(x);
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            hsl=lapor.ilapor(0);
        }
        return hsl;
    }

    public String[] detail(String dbname) throws SQLException, ClassNotFoundException {
        String[] lic=null;
        // Counting first lets a table without an active shop return placeholders instead of
        // failing on a missing row.
        ResultSet cek=listData(dbname, "SELECT COUNT(*) FROM toko WHERE status='aktif'");
        cek.next();
        if(cek.getInt(1)>0) {
            // With several active rows the query has no ORDER BY, so which one comes first is up
            // to the database.
            ResultSet rset = listData(dbname, "SELECT idtoko, nama, alamat, telp, nama1 FROM toko WHERE status='aktif'");
            rset.next();
            lic = new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5)};
        }
        else {
            // no active shop yet
            lic = new String[]{"0", "0", "0", "0", "0"};
        }
        return lic;
    }    
    public int aksi(String dbname, String ktgr, String idt, String nama, String alamat, String telp, String nama1) throws SQLException, ClassNotFoundException {
        // This local qry shadows the field, so the field is left unchanged.
        String qry="";
        // The default order matches the INSERT columns; the UPDATE branch reorders the values so
        // idt binds last, to the WHERE placeholder.
        Object[] v={idt, nama, alamat, telp, nama1};
        if(ktgr.equals("tambah")) {
            qry = "INSERT INTO toko (idtoko, nama, alamat, telp, status, nama1) "
                + "VALUES (?, ?, ?, ?, 'aktif', ?)";
        }
        else {
            qry = "UPDATE toko SET nama = ?, alamat = ?, telp = ?, "
                    + "nama1 = ? "+ "WHERE idtoko = ?";
            v=new Object[]{nama, alamat, telp, nama1, idt};
            hket="<b>TOKO-tambah:</b> : "+nama+"/"+alamat+"/"+telp;
        }
        x = updateData(dbname, qry, v);
        return x;
    }    
}
