/*
 * Reads and writes product rows, their stock batches in produk_stok and their purchase prices, all
 * through the inherited Db helpers listData, SizeRow, updateData and updateData0. The listing
 * methods size a String array with SizeRow, run the same query again and copy each row in column
 * order, so callers index results by position. Stock moves batch by batch: getProdukStokJual picks
 * the oldest open batch, cekStok and updateStok use the same add-then-subtract expression, and
 * statusStok closes a batch that has reached zero. doPost maps a form's tomb value to one write,
 * logs it to History and returns the Lapor text.
 */
package obtatia.xposr.master;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.xposr.db.Db;

public class Produk extends Db {
    /**
     * These fields are shared by every call on the instance; x, tf, hsl, hket and qry keep the
     * value set by the last method that assigned them.
     */
    History his=new History();
    Lapor lapor=new Lapor();
    int x=0;
    boolean tf=false;
    String hsl="", hket="", qry="";

    public static void main (String args[])
    {
        System.out.println("ObtaTia");
    }

    // encodes a plain-text value for inclusion in the HTML history entry
    private static String html(String s) {
        // The ampersand is replaced first, because replacing it later would turn the entities
        // added by the other replacements into &amp;lt; and the like. For example, a<b&c becomes
        // a&lt;b&amp;c. A null input returns null, which the caller's concatenation writes as the
        // text null.
        return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    public String[] satuan() {
        // Returns the four unit codes, in a new array on each call.
        String[] lic={"pcs", "box", "kg", "lt"};
        return lic;
    }
    public String[] detail(String dbname, String idp) throws SQLException, ClassNotFoundException {
        String[] lic=null;
        // Looks up one product by idproduk together with its brand name. Null columns become empty
        // strings or 0, and prices are formatted by to_char with comma groups before
        // angkaReplaceKomaTitik.
        ResultSet rset=listData(dbname, "SELECT  COALESCE(kode,''),  COALESCE(plu,''),  produk_merk.nama,  COALESCE(produk.nama,''),"+
                    "  COALESCE(satuan,''),  to_char(COALESCE(hargajual,'0'),'999,999,999,999,999'),  COALESCE(qty,'0'),"+
                    "  to_char(COALESCE(hargajualqty,'0'),'999,999,999,999,999'),  produk.xcreated, produk.xmodified, produk.xdeleted "+
                    " FROM produk INNER JOIN produk_merk ON produk.merk=produk_merk.idmerk WHERE idproduk=?", idp);
        // The result of next() is not checked, so an idp with no matching row makes the getString
        // calls throw an SQLException instead of returning null.
        rset.next();
        // Positions in the result: 0 kode, 1 plu, 2 brand name, 3 name, 4 satuan, 5 hargajual, 6
        // qty, 7 hargajualqty, and 8 to 10 the created, modified and deleted timestamps.
        lic = new String[]{ 
                    rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), 
                    angkaReplaceKomaTitik(rset.getString(6)), rset.getString(7), angkaReplaceKomaTitik(rset.getString(8)),
                    rset.getString(9), rset.getString(10), rset.getString(11)
                };
        return lic;
    }
    public String[][] list(String dbname, String cari) throws SQLException, ClassNotFoundException {
        String qw="";Object[] v={};
        // A search term is trimmed, lowercased and wrapped in %, so LIKE matches it anywhere in
        // any of the four columns. The same value is bound once for each placeholder. For example,
        // ' Cola ' becomes '%cola%'.
        if(cari!=null && !cari.equals("")) {cari=cari.trim();
            qw="AND (LOWER(kode) LIKE ? OR "+
                        "LOWER(plu) LIKE ? OR "+
                        "LOWER(produk_merk.nama) LIKE ? OR "+
                        "LOWER(produk.nama) LIKE ?) ORDER BY produk.nama";
            cari="%"+cari.toLowerCase()+"%";v=new Object[]{cari, cari, cari, cari};
        }
        else {
            // without a search term, show the ten best-selling products
            qw="ORDER BY terjual DESC, stok DESC, produk.nama LIMIT 10";
        }
        // stok adds the qty of batches that are not deleted and whose status, taken as proses when
        // null, is not selesai. terjual adds every sold qty. qw begins with AND, so it extends the
        // WHERE clause and also supplies the ORDER BY.
        qry="SELECT idproduk, COALESCE(kode,''), COALESCE(plu,''), produk_merk.nama, COALESCE(produk.nama,''), COALESCE(satuan,''), "+
                "to_char(COALESCE(hargajual,'0'),'999,999,999,999,999'), COALESCE(qty,'0'), to_char(COALESCE(hargajualqty,'0'),'999,999,999,999,999'), "+
             " (SELECT COALESCE(SUM(qty),'0') FROM produk_stok WHERE produk=produk.idproduk AND COALESCE(status,'proses')!='selesai' AND xdeleted IS NULL) AS stok, "+
             " (SELECT COALESCE(SUM(qty),'0') FROM trans_jual_produk WHERE produk=produk.idproduk) AS terjual "+
             " FROM produk INNER JOIN produk_merk ON produk.merk=produk_merk.idmerk WHERE produk.xdeleted IS NULL "+qw;
        // SizeRow runs the query once to count rows, and listData runs it again to read them. The
        // array has room for exactly that count, so both runs must see the same rows.
        String[][] lic=new String[SizeRow(dbname, qry, v)][11];
        String[] lic1=null;
        int in=0;
        ResultSet rset=listData(dbname, qry, v);
        while(rset.next()){ 
            // Same layout as detail, shifted by one: 0 idproduk, 1 to 8 kode through hargajualqty,
            // 9 stok, 10 terjual.
            lic1 = new String[]{ 
                    rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6), 
                    angkaReplaceKomaTitik(rset.getString(7)), rset.getString(8), angkaReplaceKomaTitik(rset.getString(9)),
                    rset.getString(10), rset.getString(11)
                };
                lic[in]=lic1;
                in++;
        }
        return lic;
    }
    public String[][] listStok(String dbname, String idp) throws SQLException, ClassNotFoundException {
        // Returns up to three of the product's oldest undeleted batches whatever their status, so
        // closed batches can appear. Status defaults to proses when null.
        qry="SELECT idprodukstok, COALESCE(produk.satuan,''), to_char(COALESCE(hargabeli,'0'),'999,999,999,999,999'), COALESCE(produk_stok.qty,'0'), "+
                "COALESCE(status,'proses'), produk_stok.xcreated "+
                "FROM produk_stok INNER JOIN produk ON produk_stok.produk=produk.idproduk WHERE produk_stok.produk=? AND produk_stok.xdeleted IS NULL "+
                "ORDER BY xcreated LIMIT 3";
        String[][] lic=new String[SizeRow(dbname, qry, idp)][6];
        String[] lic1=null;
        int in=0;
        ResultSet rset=listData(dbname, qry, idp);
        while(rset.next()){ 
            lic1 = new String[]{ 
                        rset.getString(1), rset.getString(2), angkaReplaceKomaTitik(rset.getString(3)), rset.getString(4), 
                        rset.getString(5),  rset.getString(6)
                };
                lic[in]=lic1;
                in++;
        }
        return lic;
    }    
    public String stok(String dbname, String idp) throws SQLException, ClassNotFoundException {
        // Sums only open batches. COALESCE turns the null SUM of no matching rows into 0, so a
        // product without stock returns the string 0.
        qry="SELECT COALESCE(SUM(qty),'0') FROM produk_stok WHERE produk=? AND COALESCE(status,'proses')!='selesai' AND xdeleted IS NULL";
        ResultSet rset=listData(dbname, qry, idp);
        rset.next();
        return rset.getString(1);
    }
    
    public String[] getProdukStokJual(
            String dbname, String idp) throws SQLException, ClassNotFoundException {
        String[] lic=null;
        // oldest open stock batch that still has quantity left
        qry="SELECT idprodukstok, to_char(COALESCE(hargabeli,'0'),'999,999,999,999,999'), COALESCE(qty,'0') FROM produk_stok "+
                " WHERE produk=? AND COALESCE(status,'proses')!='selesai' AND COALESCE(qty,'0')!='0' AND xdeleted IS NULL "+
                "ORDER BY xcreated LIMIT 1";
        ResultSet rset=listData(dbname, qry, idp);
        rset.next();
        // Returns idprodukstok, the buying price passed through angkaReplace, and the remaining
        // qty. Taking the oldest batch first means sales draw stock down in order of arrival. When
        // every batch is closed or empty, no row exists and reading it throws.
        lic=new String[]{rset.getString(1), angkaReplace(rset.getString(2)), rset.getString(3)};
        return lic;
    }
    public void updateStok(String dbname, String idprodukstok, String stok1, String stok2) throws SQLException, ClassNotFoundException {
        // The new quantity is qty plus stok1 minus stok2; for example, qty 10 with stok1 2 and
        // stok2 5 gives 7. This statement writes any result, including a negative one, while
        // cekStok evaluates the same expression without writing.
        qry="UPDATE produk_stok SET qty = (qty+?)-?, xmodified=current_timestamp "+" WHERE idprodukstok = ?"; 
        updateData0(dbname, qry, stok1, stok2, idprodukstok);
    }
    public boolean cekStok(String dbname, String idprodukstok, String stok1, String stok2) throws SQLException, ClassNotFoundException {
        // Computes the value updateStok would write without changing the row, and returns true
        // when it is zero or more. For example, qty 3, stok1 0 and stok2 5 give -2, so the result
        // is false.
        qry="SELECT (qty+?)-? FROM produk_stok WHERE idprodukstok = ?"; 
        ResultSet rset=listData(dbname, qry, stok1, stok2, idprodukstok);
        rset.next();
        if(rset.getInt(1)>=0) tf=true;
        else tf=false;
        return tf;
    }
    public int gantiStok(String dbname, String idprodukstok, String qty) throws SQLException, ClassNotFoundException {
        // Replaces qty outright instead of adjusting it, and returns the updateData result that
        // doPost reports.
        qry="UPDATE produk_stok SET qty = ?, xmodified=current_timestamp WHERE idprodukstok = ?"; 
        x=updateData(dbname, qry, qty, idprodukstok);
        return x;
    }
    public void statusStok(String dbname, String idprodukstok) throws SQLException, ClassNotFoundException {
        // Only a batch whose qty is exactly 0 is closed, so on a batch with stock left this
        // changes nothing. Once closed, the batch drops out of stok, listAll and
        // getProdukStokJual.
        qry="UPDATE produk_stok SET status = 'selesai', xmodified=current_timestamp WHERE idprodukstok = '"+idprodukstok+"' AND qty=0"; 
        updateData0(dbname, qry);
    }    
    public String[][] listAll(String dbname) throws SQLException, ClassNotFoundException {
        // Returns undeleted products whose open-batch stock is above zero, with four columns:
        // idproduk, plu, brand name and name.
        qry="SELECT idproduk, COALESCE(plu,''), produk_merk.nama, COALESCE(produk.nama,'') FROM produk "+
             "INNER JOIN produk_merk ON produk.merk=produk_merk.idmerk WHERE produk.xdeleted IS NULL "+
             "AND (SELECT COALESCE(SUM(qty),'0') FROM produk_stok WHERE produk=produk.idproduk AND COALESCE(status,'proses')!='selesai' AND xdeleted IS NULL) > 0 "+
             "ORDER BY produk.nama";
        String[][] lic=new String[SizeRow(dbname, qry)][4];
        String[] lic1=null;
        int in=0;
        ResultSet rset=listData(dbname, qry);
        while(rset.next()){ 
            lic1 = new String[]{ 
                    rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4)
                };
                lic[in]=lic1;
                in++;
        }
        return lic;
    }                
    public String[][] listdel(String dbname) throws SQLException, ClassNotFoundException {
        // Returns soft-deleted products only, with the list columns up to hargajualqty, plus a
        // tenth column that stok fills for each row.
        qry="SELECT idproduk, COALESCE(kode,''), COALESCE(plu,''), produk_merk.nama, COALESCE(produk.nama,''), COALESCE(satuan,''), to_char(COALESCE(hargajual,'0'),'999,999,999,999,999'), COALESCE(qty,'0'), to_char(COALESCE(hargajualqty,'0'),'999,999,999,999,999') FROM produk INNER JOIN produk_merk ON produk.merk=produk_merk.idmerk WHERE produk.xdeleted IS NOT NULL ORDER BY produk.nama";
        String[][] lic=new String[SizeRow(dbname, qry)][10];
        String[] lic1=null;
        int in=0;
        ResultSet rset=listData(dbname, qry);
        while(rset.next()){ 
            lic1 = new String[]{ 
                    rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6), 
                    angkaReplaceKomaTitik(rset.getString(7)), rset.getString(8), angkaReplaceKomaTitik(rset.getString(9)),
                    stok(dbname, rset.getString(1))
                };
                lic[in]=lic1;
                in++;
        }
        return lic;
    }        
    public String[][] gfxBeli(String dbname, String idp) throws SQLException, ClassNotFoundException {
        // The array always has 30 rows. The query returns at most 30, so a product with fewer
        // purchases leaves null rows at the end.
        String[][] lic=new String[30][2];
        String[] lic1=null;
        int in=0;
        // Gives the purchase date and unit price of each purchase line for the product; the
        // ascending order makes these the earliest 30 by purchase time.
        qry="SELECT trans_beli.waktu::date, harga FROM trans_beli_produk INNER JOIN trans_beli ON trans_beli_produk.beli = "+
                "trans_beli.idtrans WHERE produk=? ORDER BY trans_beli.waktu LIMIT 30";
        ResultSet rset=listData(dbname, qry, idp);
        while(rset.next()){ 
            lic1=new String[] {
                    rset.getString(1),
                    rset.getString(2),
                };
            lic[in]=lic1;
            in++;
        }
        return lic;
    }    
    public String doPost(HttpServletRequest request, String dbname, String namauser)  throws ServletException, SQLException, ClassNotFoundException  {
        try {
            String tomb=request.getParameter("tomb");
            String idp=request.getParameter("idp");
            String kode=request.getParameter("kode");
            String plu=request.getParameter("plu");
            String merk=request.getParameter("merk");
            String nama=request.getParameter("nama");
            String satuan=request.getParameter("satuan");
            String hargajual=request.getParameter("hargajual");
            String qty=request.getParameter("qty");
            String hargajualqty=request.getParameter("hargajualqty");
            String idprodukstok=request.getParameter("idprodukstok");
            // Each parameter goes through html before it is joined into the history text, and a
            // missing parameter appears as null.
            hket="<b>"+html(tomb)+"</b> : "+html(idp)+"/"+html(kode)+"/"+html(plu)+"/"+html(merk)+"/"+html(nama)+"/"+html(satuan)+"/"+html(hargajual)+"/"+html(qty)+"/"+html(hargajualqty);
            // With no tomb nothing runs, and hsl keeps whatever the previous call on this instance
            // left in it.
            if(tomb!=null) {
                if(tomb.equals("tambah-produk")) {
                    x=aksi(dbname, "tambah",idp, kode, plu, merk, nama, satuan, hargajual, qty, hargajualqty);
                }
                else if(tomb.equals("ganti-produk")) {
                    x=aksi(dbname,"ganti",idp, kode, plu, merk, nama, satuan, hargajual, qty, hargajualqty);
                }
                else if(tomb.equals("hapus-produk")) {
                    x=aksi(dbname,"hapus",idp, kode, plu, merk, nama, satuan, hargajual, qty, hargajualqty);
                }
                else if(tomb.equals("hapus-batal")) {
                    x=aksi(dbname,"hapus-batal",idp, kode, plu, merk, nama, satuan, hargajual, qty, hargajualqty);
                }
                else if(tomb.equals("ganti-hargajual")) {
                    x=hargajual(dbname, idp, hargajual);
                }
                else if(tomb.equals("ganti-stok")) {
                    // ganti-stok reads idprodukstok and qty rather than idp.
                    x=gantiStok(dbname, idprodukstok, qty);
                }
                // History is written only after the action returns, so an action that throws skips
                // it. A non-null tomb matching no branch runs no query but still logs an entry and
                // reports the current x.
                his.tambah(dbname, hket, namauser);
                hsl=lapor.ilapor(x);
            }
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            hsl=lapor.ilapor(0);
        }
        return hsl;
    }    
    public int aksi(String dbname, String ktgr, String idp, String kode, String plu, String merk, String nama, String satuan, String hargajual, String qty, String hargajualqty) throws SQLException, ClassNotFoundException {
        // A missing per-qty price falls back to hargajual.
        if(hargajualqty==null) hargajualqty=hargajual;
        // The default binding holds only idp, which is all the two xdeleted updates need.
        Object[] v={idp};
        // Any ktgr other than the three named ones, including hapus, reaches the update that
        // stamps xdeleted.
        if(ktgr.equals("tambah")) {
            qry="INSERT INTO produk (idproduk, kode, plu, merk, nama, satuan, hargajual, qty, hargajualqty, xcreated) "+
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)";
            // Values are bound in column order. kode goes through set_barcode, so codes entered
            // with and without hyphens are stored alike.
            v=new Object[]{idp, set_barcode(kode), plu, merk, nama, satuan, angkaReplace(hargajual), qty, angkaReplace(hargajualqty)};
        }
        else if(ktgr.equals("ganti")) {
            qry="UPDATE produk SET kode = ?, plu = ?, merk = ?, nama = ?, satuan = ?,"+
                    " hargajualqty = ?, hargajual = ?, qty = ?, xmodified = CURRENT_TIMESTAMP "+
                    "WHERE idproduk = ?";
            // idp is bound last because it fills the WHERE placeholder, and hargajualqty comes
            // before hargajual to match the SET order.
            v=new Object[]{set_barcode(kode), plu, merk, nama, satuan, angkaReplace(hargajualqty), angkaReplace(hargajual), qty, idp};
        }
        else if(ktgr.equals("hapus-batal")) {
            qry="UPDATE produk SET xdeleted = NULL WHERE idproduk = ?";
        }
        else {
            // soft delete
            qry="UPDATE produk SET xdeleted = CURRENT_TIMESTAMP WHERE idproduk = ?";
        }
        x=updateData(dbname, qry, v);
        return x;
    }
    public String set_barcode(String barcode) {
        // Removes every hyphen and then trims, so ' 12-345 ' becomes '12345'. Null and empty
        // strings come back unchanged.
        if (barcode != null && !barcode.equals("")) {
            barcode = barcode.replace("-", "").trim();
        }
        return barcode;
    }
    public int cek_barcode(String dbname, String barcode) throws SQLException, ClassNotFoundException {
        // Counts products with the normalised code, deleted ones included because xdeleted is not
        // filtered; 0 means no product uses the code.
        ResultSet cek = listData(dbname, "SELECT COUNT(*) FROM produk WHERE kode=?", set_barcode(barcode));
        cek.next();
        x = cek.getInt(1);
        return x;
    }
    public int hargajual(String dbname, String idp, String nil) throws SQLException, ClassNotFoundException {
        // Changes only hargajual; hargajualqty keeps its old value.
        qry="UPDATE produk SET hargajual = ?, xmodified=current_timestamp WHERE idproduk = ?"; 
        x=updateData(dbname, qry, angkaReplace(nil), idp);
        return x;
    }    
    public int hapus(String dbname, String idp) throws SQLException, ClassNotFoundException {
        // Removes the row outright, unlike the hapus branch of aksi, which only stamps xdeleted
        // and can be undone with hapus-batal.
        x = updateData(dbname,"DELETE FROM produk WHERE idproduk=?", idp);
        return x;
    }    
}
