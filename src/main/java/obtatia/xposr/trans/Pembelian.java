/*
 * Reads and changes purchase transactions in trans_beli and their item lines in trans_beli_produk
 * for servlet form posts. doPost picks an action from the tomb parameter and runs aksi_trans or
 * aksi_trans_produk. It then records a summary line through his.tambah and turns the resulting
 * count into a reply via lapor.ilapor. Setting a purchase to selesai copies its lines into
 * produk_stok and rewrites its journal row, while any other status removes that journal row and
 * its unsold stock batches. The fields x and qry are scratch space that several methods overwrite,
 * so one instance should not serve overlapping calls.
 */
package obtatia.xposr.trans;

import obtatia.acc.Journal;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.xposr.db.Db;

public class Pembelian extends Db{
    History his = new History();
    
    Lapor lapor = new Lapor();
    
    Journal jour = new Journal();
    
    /**
     * Row count of the last update, or the match count from jumlah_trans_beli_produk_sama; doPost
     * hands it to lapor.ilapor.
     */
    int x = 0;
    
    /**
     * Reply returned by doPost; it is kept between calls, so a post without tomb returns the
     * previous reply.
     */
    String hsl = "";
    
    String hket = "";
    
    /**
     * Last SQL text built; jumlahHarga overwrites it, so list and list_item pass it to SizeRow and
     * listData before making any nested call.
     */
    String qry = "";
    
    public static void main(String[] args){
        System.out.println("ObtaTia");
    }
    
    /**
     * Gives purchases in year th and month bl when both are given, otherwise only today's; each
     * row holds idtrans, nom, the date as DD/MM/YYYY and MM/DD/YYYY, supplier name, item total and
     * status, with a null status shown as proses.
     */
    public String[][] list(String dbname, String th, String bl) throws java.sql.SQLException, ClassNotFoundException{
        String qry1 = "";
        Object[] v = {};
        if(th != null && bl != null){
            qry1 = "extract(YEAR FROM tgl)=? AND extract(MONTH FROM tgl)=?";
            v = new Object[]{th, bl};
        } else {
            qry1 = "tgl=CURRENT_DATE";
        }
        qry = "SELECT idtrans, nom, to_char(tgl,'DD/MM/YYYY'), to_char(tgl,'MM/DD/YYYY'), suplier.nama, COALESCE(trans_beli.status,'proses') FROM trans_beli INNER JOIN suplier ON trans_beli.suplier=suplier.idsuplier WHERE "+qry1+" ORDER BY waktu";
        // The array is sized from SizeRow on the same query and parameters before the rows are
        // read.
        String[][] lic = new String[SizeRow(dbname, qry, v)][7];
        String[] lic1 = null;
        int i = 0;
        java.sql.ResultSet rset = listData(dbname, qry, v);
        while(rset.next()){
            // The total is inserted at index 5, which moves the query's sixth column, status, to
            // index 6.
            lic1 = new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), jumlahHarga(dbname, rset.getString(1)), rset.getString(6)};
            lic[i] = lic1;
            i++;
        }
        return lic;
    }
    
    /**
     * Returns nom, raw tgl, tgl as DD/MM/YYYY, supplier name, item total, officer name, status and
     * waktu; idt must name an existing purchase whose supplier and petugas match rows, because the
     * inner joins drop it otherwise and the first row is read unchecked.
     */
    public String[] detail(String dbname, String idt) throws java.sql.SQLException, ClassNotFoundException{
        String[] lic = null;
        java.sql.ResultSet rset = listData(dbname, "SELECT nom,  tgl, to_char(tgl,'DD/MM/YYYY'),  suplier.nama,  profil.nama,  COALESCE(trans_beli.status,'proses'),  waktu  FROM trans_beli INNER JOIN suplier ON trans_beli.suplier=suplier.idsuplier INNER JOIN profil ON trans_beli.petugas=profil.nik WHERE idtrans=?", idt);
        rset.next();
        lic = new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), jumlahHarga(dbname, idt), rset.getString(5), rset.getString(6), rset.getString(7)};
        return lic;
    }
    
    /**
     * Lists the lines of purchase idt in peringkat order, with PLU empty when null and harga and
     * jumlahharga comma-grouped by to_char before angkaReplaceKomaTitik.
     */
    public String[][] list_item(String dbname, String idt) throws java.sql.SQLException, ClassNotFoundException{
        qry = "SELECT idbeliproduk, peringkat, produk.idproduk, COALESCE(produk.plu,''), produk_merk.nama, produk.nama, trans_beli_produk.qty, to_char(harga,'999,999,999,999,999'), to_char(jumlahharga,'999,999,999,999,999') FROM trans_beli_produk INNER JOIN produk ON trans_beli_produk.produk=produk.idproduk INNER JOIN produk_merk ON produk.merk=produk_merk.idmerk WHERE beli = ? ORDER BY peringkat";
        String[][] lic = new String[SizeRow(dbname, qry, idt)][9];
        String[] lic1 = null;
        int i = 0;
        java.sql.ResultSet rset = listData(dbname, qry, idt);
        while(rset.next()){
            lic1 = new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6), rset.getString(7), angkaReplaceKomaTitik(rset.getString(8)), angkaReplaceKomaTitik(rset.getString(9))};
            lic[i] = lic1;
            i++;
        }
        return lic;
    }
    
    public String jumlahHarga(String dbname, String idt) throws java.sql.SQLException, ClassNotFoundException{
        // COALESCE makes a purchase with no lines sum to 0 instead of null; the format writes
        // 1500000 as 1,500,000, with to_char's leading padding.
        qry = "SELECT to_char(COALESCE(SUM(jumlahharga),'0'),'999,999,999,999,999') FROM trans_beli_produk WHERE beli = ?";
        java.sql.ResultSet rset = listData(dbname, qry, idt);
        rset.next();
        return angkaReplaceKomaTitik(rset.getString(1));
    }
    
    /**
     * All form fields are read up front; only tomb picks the action, and the rest go unchanged to
     * the action method and into the history text.
     */
    public String doPost(javax.servlet.http.HttpServletRequest request, String dbname, String namauser) throws javax.servlet.ServletException, java.sql.SQLException, ClassNotFoundException{
        try {
            String tomb = request.getParameter("tomb");
            String idt = request.getParameter("idt");
            String nom = request.getParameter("nom");
            String tgl = request.getParameter("tgl");
            String spl = request.getParameter("spl");
            String sts = request.getParameter("sts");
            String idtp = request.getParameter("idtp");
            String idp = request.getParameter("idp");
            String nmp = request.getParameter("nmp");
            String qty = request.getParameter("qty");
            String hrb = request.getParameter("hrb");
            String jml = request.getParameter("jml");
            if(tomb != null){
                if(tomb.equals("tambah-pembelian") == true){
                    x = aksi_trans(dbname, "tambah", idt, nom, tgl, spl, sts, namauser);
                    // The history text is the bold action name followed by the slash-joined
                    // values, such as <b>tambah-pembelian</b> : idt/nom/tgl/spl.
                    hket = "<b>" + tomb + "</b> : " + idt + "/" + nom + "/" + tgl + "/" + spl;
                    his.tambah(dbname, hket, namauser);
                } else if(tomb.equals("ganti-status-pembelian") == true){
                    x = aksi_trans(dbname, "status", idt, nom, tgl, spl, sts, namauser);
                    hket = "<b>" + tomb + "</b> : " + idt + "/" + nom + "/" + tgl + "/" + spl + "/" + sts;
                    his.tambah(dbname, hket, namauser);
                } else if(tomb.equals("hapus-pembelian") == true){
                    x = aksi_trans(dbname, "hapus", idt, nom, tgl, spl, sts, namauser);
                    hket = "<b>" + tomb + "</b> : " + idt + "/" + nom + "/" + tgl + "/" + spl;
                    his.tambah(dbname, hket, namauser);
                } else if(tomb.equals("tambah-pembelian-produk") == true){
                    x = aksi_trans_produk(dbname, "tambah", idtp, idt, idp, qty, hrb, jml);
                    hket = "<b>" + tomb + "</b> : " + idt + "/" + nmp + "/" + qty + "/" + hrb + "/" + jml;
                    his.tambah(dbname, hket, namauser);
                } else if(tomb.equals("hapus-pembelian-produk") == true){
                    x = aksi_trans_produk(dbname, "hapus", idtp, idt, idp, qty, hrb, jml);
                    hket = "<b>" + tomb + "</b> : " + idt + "/" + nmp + "/" + qty + "/" + hrb + "/" + jml;
                    his.tambah(dbname, hket, namauser);
                }
            // Runs only when tomb is present; a rejected duplicate product arrives here with x at
            // 0.
            hsl = lapor.ilapor(x);
            } 
        }catch (Exception e) {
            // Any failure, from the actions or from history logging, is reported as a result of 0.
            System.out.println("Cannot Execute Properly");
            hsl = lapor.ilapor(0);
        }
        return hsl;
    }
    
    /**
     * ktgr tambah inserts a purchase with petugas looked up in profil by namauser and waktu set to
     * now, status stores sts in lower case, and any other value deletes by idt.
     */
    public int aksi_trans(String dbname, String ktgr, String idt, String nom, String tgl, String suplier, String sts, String namauser) throws java.sql.SQLException, ClassNotFoundException{
        Object[] v = {idt};
        if(ktgr.equals("tambah") == true){
            qry = "INSERT INTO trans_beli (idtrans, nom, tgl, suplier, petugas, waktu) VALUES (?, ?, ?, ?, (SELECT nik FROM profil WHERE nama=?), CURRENT_TIMESTAMP)";
            v = new Object[]{idt, nom, tgl, suplier, namauser};
        }else if(ktgr.equals("status") == true){
            qry = "UPDATE trans_beli SET status=? WHERE idtrans=?";
            v = new Object[]{sts.toLowerCase(), idt};
        }else{
            qry = "DELETE FROM trans_beli WHERE idtrans=?";
        }
        // x keeps this count; the later stock and journal steps do not change it.
        x = updateData(dbname, qry, v);
        if(ktgr.equals("status") == true){
            if(sts.toLowerCase().equals("selesai") == true){
                updateStok(dbname, idt);
                String[] p = detail(dbname, idt);
                String ket = "Pembelian : No."+p[0]+"/ Tgl."+p[2]+"/ "+p[3];
                // a purchase done once more keeps one journal row
                jour.aksi(dbname, "hapus-id", null, null, idt, null, null, null, null, null, namauser);
                // The journal amount is the item total passed through angkaReplace, and tgl from
                // the form goes through ConvertDateDMYtoMDY before posting.
                jour.aksiJournal(dbname, "tambah", idt, "20", ConvertDateDMYtoMDY(tgl), ket, angkaReplace(jumlahHarga(dbname, idt)), "kredit", namauser);
            } else {
                // Any status other than selesai removes the journal row for idt.
                jour.aksi(dbname, "hapus-id", null, null, idt, null, null, null, null, null, namauser);
                // its stock batches go too, but for those that a sale has taken from
                updateData0(dbname, "DELETE FROM produk_stok WHERE idbeli=? AND idprodukstok NOT IN (SELECT idprodukstok FROM trans_jual_produk)", idt);
            }
        }
        return x;
    }
    
    /**
     * Dots are removed from qty, hrb and jml first, so 1.500.000 becomes 1500000.
     */
    public int aksi_trans_produk(String dbname, String ktgr, String idtrans, String idpembelian, String idproduk, String qty, String hrb, String jml) throws java.sql.SQLException, ClassNotFoundException{
        if(qty != null){
            qty = qty.replace(".", "");
        }
        if(hrb != null){
            hrb = hrb.replace(".", "");
        }
        if(jml != null){
            jml = jml.replace(".", "");
        }
        if(ktgr.equals("tambah") == true){
            // For tambah the incoming idtrans is replaced by a fresh id; for hapus it is the
            // idbeliproduk to delete.
            idtrans = id(dbname);
            // peringkat is one more than the purchase's current line count: with three lines, the
            // new one gets 4.
            qry = "INSERT INTO trans_beli_produk (idbeliproduk, beli, peringkat, produk, qty, harga, jumlahharga) VALUES (?, ?, (SELECT COUNT(*)+1 FROM trans_beli_produk WHERE beli=?), ?, ?, ?, ?)";
        }else{
            qry = "DELETE FROM trans_beli_produk WHERE idbeliproduk=?";
        }
        if(ktgr.equals("tambah") == true){
            // a product is added only once per purchase
            if(jumlah_trans_beli_produk_sama(dbname, idpembelian, idproduk) == 0){
                // idpembelian is bound twice, once for beli and once for the peringkat subquery.
                x = updateData(dbname, qry, idtrans, idpembelian, idpembelian, idproduk, qty, hrb, jml);
            } else{
                x = 0;
            }
        }else{
            x = updateData(dbname, qry, idtrans);
        }
        return x;
    }
    
    /**
     * Adds one produk_stok row per line of purchase idt, reusing idbeliproduk as idprodukstok and
     * harga as hargabeli so each batch traces back to its line; a purchase with no lines adds
     * nothing.
     */
    public void updateStok(String dbname, String idt) throws java.sql.SQLException, ClassNotFoundException{
        if(jumlah_trans_beli_produk(dbname, idt) != 0){
            java.sql.ResultSet rset = listData(dbname, "SELECT idbeliproduk, produk, qty, harga FROM trans_beli_produk WHERE beli=? ORDER BY peringkat", idt);
            while(rset.next()){
                updateData0(dbname, "INSERT INTO produk_stok (idprodukstok, produk, idbeli, hargabeli, qty, xcreated) VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", rset.getString(1), rset.getString(2), idt, rset.getString(4), rset.getString(3));
            }
        }
    }
    
    /**
     * COUNT(*) always yields one row, so the single next() call finds it.
     */
    public int jumlah_trans_beli_produk(String dbname, String idt) throws java.sql.SQLException, ClassNotFoundException{
        java.sql.ResultSet cek = listData(dbname, "SELECT COUNT(*) FROM trans_beli_produk WHERE beli=?", idt);
        cek.next();
        return cek.getInt(1);
    }
    
    /**
     * Counts lines of purchase idt for product idp and also stores the count in x;
     * aksi_trans_produk treats any nonzero count as a duplicate.
     */
    public int jumlah_trans_beli_produk_sama(String dbname, String idt, String idp) throws java.sql.SQLException, ClassNotFoundException{
        java.sql.ResultSet cek = listData(dbname, "SELECT COUNT(*) FROM trans_beli_produk WHERE beli=? AND produk=?", idt, idp);
        cek.next();x =  cek.getInt(1);
        return x;
    }
}
