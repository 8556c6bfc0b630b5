/*
 * Adds, edits and removes rows in the cust table of the named database, and reads customers back
 * as string arrays. doPost takes the request parameters and trims the text fields. It passes them
 * to aksi, which builds one INSERT, UPDATE or DELETE statement and runs it. doPost then writes an
 * HTML-encoded history entry and returns the lapor report for aksi's result. Every text value goes
 * through esc before it is placed in SQL. The qry and hsl fields keep their last values between
 * calls on the same instance.
 */
package obtatia.xposr.master;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.xposr.db.Db;

public class Cust extends Db{
	History his = new History();
	Lapor lapor = new Lapor();
	int x = 0;
	String hsl = "", hket = "", qry = "";
	boolean tf = false;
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
	 * Returns nama, alamat and telp for one idcust, with null alamat or telp read as empty
	 * strings. Only the first row of the result is read.
	 */
	public String[] detail(String dbname, String idc)  throws SQLException, ClassNotFoundException {
		String[] lic = null; 
		ResultSet rset = listData(dbname, "SELECT nama, COALESCE(alamat,''), COALESCE(telp,'') FROM cust WHERE idcust='"+ esc(idc) +"'");
		rset.next();
		lic = new String[]{ rset.getString(1), rset.getString(2), rset.getString(3) };
		return lic;
	}
	
	public String[][] list_cari(String dbname, String cari) throws SQLException, ClassNotFoundException {
		// A null cari lists every customer. Otherwise the match is a case-insensitive substring
		// match on nama or alamat, so cari "Budi" becomes LIKE '%budi%'. A % or _ inside cari
		// keeps its LIKE meaning.
		if (cari != null) {
			qry = "SELECT idcust, nama, COALESCE(alamat,''), COALESCE(telp,'') FROM cust "
						+"WHERE LOWER(nama) LIKE '%"+ esc(cari.toLowerCase()) +"%' OR "
								+ "LOWER(alamat) LIKE '%"+ esc(cari.toLowerCase()) +"%' "
									+"ORDER BY nama" ;
		} else {
			qry = "SELECT idcust, nama, COALESCE(alamat,''), COALESCE(telp,'') FROM cust "
						+"ORDER BY nama" ;
		}
		
		// The array is sized by counting the same query first, and the loop then fills its slots
		// in row order.
		String[][] lic = new String[SizeRow(dbname, qry)][4];
		String[] lic1 = null;
		int in = 0;
		ResultSet rset = listData(dbname, qry);
		while (rset.next()) {
		 	lic1 = new String[]{ rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4) };
		 	lic[in] = lic1;
		    in++;
		} 
		return lic;
	}
	
	/**
	 * Inserts and updates are built and run only when no other customer has the same nama and
	 * alamat. ktgr is compared case-sensitively.
	 */
	public int aksi(String dbname, String ktgr, String idc, String nama, String almt, String telp)  throws SQLException, ClassNotFoundException {
		qry = "";
		// The new idcust is the current time as a 12-character string, running from the two-digit
		// year down to the seconds.
		if (ktgr.equals("tambah")) {
			if(cek_cust(dbname, nama, almt, null)) {
				qry = "INSERT INTO cust (idcust, nama, alamat, telp) "
					+"VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), '"+ esc(nama) +"', '"+ esc(almt) +"', '"+ esc(telp) +"')" ;	
			}
		} else if (ktgr.equals("tambah-with-id")) {
			if(cek_cust(dbname, nama, almt, null)) {
				qry = "INSERT INTO cust (idcust, nama, alamat, telp) "
					+"VALUES ('"+ esc(idc) +"', '"+ esc(nama) +"', '"+ esc(almt) +"', '"+ esc(telp) +"')" ;	
			}
		} else if (ktgr.equals("ganti")) {
			if(cek_cust(dbname, nama, almt, idc)) {
				qry = "UPDATE cust SET nama = '"+ esc(nama) +"', alamat = '"+ esc(almt) +"', telp = '"+ esc(telp) +"' WHERE idcust = '"+ esc(idc) +"'" ;		
			}
		} else {
			// Any other ktgr value deletes the customer without a duplicate check.
			qry = "DELETE FROM cust WHERE idcust='"+ esc(idc) +"'" ;
		}
		
		// An empty qry means the duplicate check failed, so 0 is returned and no statement runs.
		x = qry.isEmpty() ? 0 : updateData(dbname, qry);
		return x;
	}
	
	// true when no customer but idc has this nama and alamat
	public boolean cek_cust(String dbname, String nama, String alamat, String idc)  throws SQLException, ClassNotFoundException {
		// idc is bound as a parameter. For a new customer it is null, so every row is counted. For
		// an update, the customer being edited is left out, so saving the same nama and alamat
		// does not count as a clash.
		ResultSet rset = listData(dbname, "SELECT COUNT(*) FROM cust WHERE nama = '"+ esc(nama) +"' AND alamat = '"+ esc(alamat) +"'"
				+" AND idcust IS DISTINCT FROM ?", idc);
		rset.next();
		this.tf = rset.getInt(1) == 0;
		return tf;
	}
	
	/**
	 * Returns true when no trans_jual row refers to this customer id.
	 */
	public boolean cek_jual(String dbname, String idc)  throws SQLException, ClassNotFoundException {
		qry = "SELECT COUNT(*) FROM trans_jual WHERE cust = '"+ esc(idc) +"'" ;		
		ResultSet rset = listData(dbname, qry);
		rset.next();
		this.tf = rset.getInt(1) == 0;
		return tf;
	}
	
	public String doPost(HttpServletRequest request, String dbname, String namauser)
			throws ServletException, SQLException, ClassNotFoundException {
		try {
			String tomb = request.getParameter("tomb");
			String idc  = request.getParameter("idc");
			String nama = request.getParameter("nama");
			String almt = request.getParameter("almt");
			String telp = request.getParameter("telp");
			
			// When tomb is absent nothing runs, and the hsl value from the previous call
			// (initially "") is returned.
			if (tomb != null) {
				if (nama != null) { nama = nama.trim(); } if (almt != null) { almt = almt.trim(); } if (telp != null) { telp = telp.trim(); }
				x = aksi(dbname, tomb, idc, nama, almt, telp);
				// The history entry is written after aksi whatever its result, so a rejected
				// duplicate is still logged.
				hket = "<b>"+ html(tomb) +"-konsumen:</b> : "+ html(nama) +"/"+ html(almt) +"/"+ html(telp); his.tambah(dbname, hket, namauser);	
				hsl = lapor.ilapor(x); 
			}
		} catch (Exception e){ System.out.println("Cannot Execute Properly"); hsl = lapor.ilapor(0); }	
		
		return hsl;
	}
	
	
}
