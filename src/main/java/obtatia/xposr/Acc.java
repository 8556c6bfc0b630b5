/*
 * Maps two-character account codes to journal names and handles a journal form post. doPost reads
 * the request parameters and builds an HTML-tagged history line that includes the code's journal
 * name. It then passes the values to Journal.aksiJournal, records the line with History.tambah and
 * turns the numeric result into output with Lapor.ilapor. The fields hsl, hket and x are reused
 * across calls on one instance, and namaJournal writes hsl too.
 */
package obtatia.xposr;

import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.acc.Akun;
import obtatia.acc.Journal;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.help.XSHelp;

public class Acc {
	History his = new History();
	Lapor lapor = new Lapor();
	Akun akun = new Akun();
	Journal jour = new Journal();

	int x = 0;
	boolean tf = false;
	String hsl = "";
	String hket = "";
	String qry = "";
	
	String[] journal = { "EKUITAS-MODAL DISETOR", "ASSET-PERSEDIAAN",
			"PENDAPATAN-PENDAPATAN", "BEBAN POKOK PENJUALAN-BEBAN MATERIAL",
			"BEBAN POKOK PENJUALAN-BEBAN OVERHEAD", "ASSET-KAS" };
	
	public static void main(String[] args) {
		System.out.println("AppStudio");
	}
	
	public String[] listJournal() {
		return journal;
	}
	
	/**
	 * Codes are compared exactly, so any code not listed, an empty one included, yields ASSET-KAS,
	 * and a null code throws NullPointerException.
	 */
	public String namaJournal(String akun) {
		if (akun.equals("55")) {
			hsl = "EKUITAS-MODAL DISETOR";
		} else if (akun.equals("20")) {
			hsl = "ASSET-PERSEDIAAN";
		} else if (akun.equals("70")) {
			hsl = "BEBAN POKOK PENJUALAN-BEBAN MATERIAL";
		} else if (akun.equals("65")) {
			hsl = "PENDAPATAN-PENDAPATAN";
		} else if (akun.equals("75")) {
			hsl = "BEBAN POKOK PENJUALAN-BEBAN OVERHEAD";
		} else {
			hsl = "ASSET-KAS";
		}
		return hsl;
	}
	
	public String doPost(HttpServletRequest request, String dbname, String namauser)
			throws ServletException, SQLException, ClassNotFoundException {
		
		try {
			String tomb = request.getParameter("tomb");
			String idt = request.getParameter("idt");
			String akn = request.getParameter("akn");
			String tgl = request.getParameter("tgl");
			String ket = request.getParameter("ket");
			String jml = request.getParameter("jml");
			String ktgrakn = request.getParameter("ktgrakn");
			
			hket = (new StringBuilder("<b>")).append(tomb).append("-acc</b> : ").append(idt)
					.append("/").append(namaJournal(akn)).append("/").append(akn).append("/")
					.append(tgl).append("/").append(ket).append("/").append(jml).append("/")
					.append(ktgrakn).toString();
			
			// Without tomb nothing is saved, and the method returns hsl as namaJournal just left
			// it: the journal name for akn.
			if (tomb != null) {
				x = jour.aksiJournal(dbname, tomb, idt, akn, tgl, ket, jml, ktgrakn, namauser);
	            his.tambah(dbname, hket,
	                    namauser);
				hsl = lapor.ilapor(x);
			}
		} catch (Exception e) {
			System.out.println("Cannot Execute Properly");
			hsl = lapor.ilapor(0);
		}
		return hsl;
	}

	public String TgBulanTh(String tg) {
		// Needs at least three slash-separated parts or indexing throws; day and year pass through
		// unchanged, and only the month goes through XSHelp.
		String[] dateParts = tg.split("/");
		String d = dateParts[0];
		String b = dateParts[1];
		String y = dateParts[2];
		return d + " " + new XSHelp().AngkaBulan(new XSHelp().duaAngka(b))
				+ " " + y;
	}
}
