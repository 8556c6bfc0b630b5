/*
 * Manages brand rows in produk_merk with soft deletion. Deleting stamps xdeleted, "hapus-batal"
 * clears it, and list shows either the deleted or the active brands. doPost passes the raw request
 * parameters to aksi, logs an HTML-encoded history entry and returns the lapor report. Names are
 * stored in upper case. Their uniqueness is checked case-insensitively against every row, deleted
 * ones included.
 */
package obtatia.xposr.master;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.xposr.db.Db;

public class Merk extends Db{
	History his = new History();
	Lapor lapor = new Lapor();
	int x = 0;
	String hsl = "", hket = "", qry = "";
	
	public static void main(String[] args) {
		System.out.println("ObtaTia");
	}
	
	// doubles single quotes so a value cannot break out of its SQL string literal
	private static String esc(String s) {
		return s == null ? null : s.replace("'", "''");
	}
	
	// encodes a plain-text value for inclusion in the HTML history entry
	private static String html(String s) {
		return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
    /**
     * Returns nama followed by xcreated, xmodified and xdeleted as strings. Each of the last three
     * is null when never set.
     */
    public String[] detail(String dbname, String idm)  throws SQLException, ClassNotFoundException { 
		String[] lic = null; 
		ResultSet rset = listData(dbname, "SELECT  COALESCE(nama,''),  xcreated, xmodified, xdeleted "
				+ " FROM produk_merk WHERE idmerk='"+ esc(idm) +"'");
		rset.next();
		lic = new String[]{ rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4)  };
		return lic;
	}
	   
	public String[][] list(String dbname, String del) throws SQLException, ClassNotFoundException {
		// Any non-null del, even an empty one, selects the deleted brands instead of the active
		// ones.
		if (del != null) {
			qry = "SELECT idmerk, COALESCE(nama,'') FROM produk_merk WHERE xdeleted IS NOT NULL ORDER BY nama" ;
		} else {
			qry = "SELECT idmerk, COALESCE(nama,'') FROM produk_merk WHERE xdeleted IS NULL ORDER BY nama" ;
		}
		
		// The array is sized by counting the same query first, and the loop then fills its slots
		// in row order.
		String[][] lic = new String[SizeRow(dbname, qry)][2];
		String[] lic1 = null;
		int in = 0;
		ResultSet rset = listData(dbname, qry);
		while (rset.next()) {
		 	lic1 = new String[]{ rset.getString(1), rset.getString(2) };
		 	lic[in] = lic1;
		    in++;
		} 
		return lic;
	}
	
	public String doPost(HttpServletRequest request, String dbname, String namauser)
			throws ServletException, SQLException, ClassNotFoundException {
		try {
			String tomb = request.getParameter("tomb");
			String  idt = request.getParameter("idt");
			String nama = request.getParameter("nama"); 
			
			if (tomb != null) {
				// The values are passed untrimmed, exactly as received.
				x = aksi(dbname, tomb, idt, nama);
				hket = "<b>"+ html(tomb) +"-merk</b> : "+ html(idt) +"/"+ html(nama) ; his.tambah(dbname, hket, namauser);	
				hsl = lapor.ilapor(x);
			}	
		} catch (Exception e){ System.out.println("Cannot Execute Properly"); hsl = lapor.ilapor(0); }	
		return hsl;
	}
	
	/**
	 * Soft-deleted rows are counted too, so the name of a deleted brand blocks new use of that
	 * name.
	 */
	public boolean cek(String dbname, String nama) throws SQLException, ClassNotFoundException {
		boolean tf = false;
		ResultSet cek = listData(dbname, "SELECT COUNT(*) FROM produk_merk WHERE LOWER(nama)='"+ esc(nama.toLowerCase()) +"'");
		cek.next();
		if (cek.getInt(1) == 0) {
			tf = true;
		} else { tf = false; }
		return tf;
	}
	
	/**
	 * The statement is built first, and the uniqueness check below decides whether it runs. For
	 * example, "tambah" with nama "acme" stores "ACME", but is skipped if any row already
	 * lowercases to "acme".
	 */
	public int aksi(String dbname, String ktgr, String idt, String nama)  throws SQLException, ClassNotFoundException {
		if (ktgr.equals("tambah")) {
			qry = "INSERT INTO produk_merk (idmerk, nama, xcreated) "
				+"VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), '"+ esc(nama.toUpperCase()) +"', CURRENT_TIMESTAMP)" ;		
		}  else if (ktgr.equals("ganti")) {
			qry = "UPDATE produk_merk SET nama = '"+ esc(nama.toUpperCase()) +"', xmodified = CURRENT_TIMESTAMP WHERE idmerk = '"+ esc(idt) +"'" ;		
		} else if (ktgr.equals("hapus-batal")) {
			qry = "UPDATE produk_merk SET xdeleted = NULL WHERE idmerk = '"+ esc(idt) +"'" ;		
		} else {
			// Any ktgr value not matched above soft-deletes the brand.
			qry = "UPDATE produk_merk SET xdeleted = CURRENT_TIMESTAMP WHERE idmerk = '"+ esc(idt) +"'" ;		
		}
		
		// the name must be unique for every action except deleting or restoring
		if (!ktgr.contains("hapus")) { 
			if (cek(dbname, nama)) { x = updateData(dbname, qry); }
		} else {  
			x = updateData(dbname, qry);
		}
		
		return x;
	}
	
	
}
