/*
 * Handles point-of-sale transactions: a sale header row in trans_jual and its item lines in
 * trans_jual_produk, read and written through the inherited listData, updateData, updateData0 and
 * SizeRow helpers. doPost is the entry point; it reads request parameters, picks one action by
 * which button parameter is present, runs it, logs a history entry and turns the resulting count
 * into a report via lapor.ilapor. Item actions also adjust stock through Produk, and bayar closes
 * a sale, runs status("selesai") and rebuilds its journal entries through Journal. The fields x,
 * hsl and qry are scratch values shared by every method, so a nested call such as addFirst calling
 * nom overwrites them.
 */
package obtatia.xposr.trans;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.acc.Journal;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.xposr.db.Db;
import obtatia.xposr.master.Cust;
import obtatia.xposr.master.Produk;

public class Penjualan  extends Db{
	History his = new History(); Lapor lapor = new Lapor(); Produk pdk = new Produk();
	/**
	 * x holds the last update count and hsl the last string result; methods that skip their work
	 * or catch an error return whatever value these still hold from an earlier call.
	 */
	Journal jour = new Journal(); int x = 0; boolean tf = false; String hsl = "",hket = "",qry = "";
public static void main(String[] args){System.out.println("ObtaTia");}

    /**
     * Maps a status to a style name: "proses" gives "warning-400", "selesai" gives "success", and
     * any other non-null value gives "danger"; a null status leaves hsl as it was and returns
     * that.
     */
    public String warna(String sts) {if(sts!=null){if(sts.equals("proses")){hsl = "warning-400";}else if(sts.equals("selesai")){hsl = "success";}else{hsl = "danger";}}return hsl;}

    /**
     * Builds the next sale number as the two-digit year followed by this year's row count plus
     * one, left-padded with zeros to five digits; with 41 rows this year the suffix is 00042, and
     * from 99999 onward the count is appended with no padding. Any failure is printed and the
     * previous hsl is returned.
     */
    public String nom(String dbname ) throws SQLException, ClassNotFoundException{try{
        qry = "SELECT "+
              "(SELECT CONCAT(to_char(CURRENT_DATE,'YY'), "+
              "CASE "+
                "WHEN COUNT(*)+1<10 THEN CONCAT('0000',COUNT(*)+1) "+
                "WHEN COUNT(*)+1<100 THEN CONCAT('000',COUNT(*)+1) "+
                "WHEN COUNT(*)+1<1000 THEN CONCAT('00',COUNT(*)+1) "+
                "WHEN COUNT(*)+1<10000 THEN CONCAT('0',COUNT(*)+1) "+
                "ELSE CONCAT(COUNT(*)+1) "+
            "END) "+
        "FROM trans_jual WHERE extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE))";ResultSet rset = listData(dbname,qry);rset.next();
            hsl = rset.getString(1);}catch(Exception e){System.out.println("Cannot Execute Properly");}return hsl;}

    /**
     * Creates the empty sale header: number from nom, customer '0000' (which ktgrCust treats as
     * "umum"), zero totals, status proses, and the cashier nik looked up by profile name. Errors
     * are printed, not thrown.
     */
    public void addFirst(String dbname ,String idj, String namauser) throws SQLException, ClassNotFoundException{
        try{qry = "INSERT INTO trans_jual (idtrans, nom, tgl, cust, jumlah, bayar, kembali, jumlahbeli, status, petugas, waktu) "+
                  "VALUES ('"+idj+"', '"+nom(dbname)+"', CURRENT_DATE, '0000', '0','0','0','0','proses',(SELECT nik FROM profil WHERE nama='"+namauser+"'), current_timestamp)";updateData0(dbname,qry);}catch(Exception e){System.out.println("Cannot Execute Properly");}}

    /**
     * Returns 16 values for one sale; bayar relies on index 0 (number), 1 (date as DD/MM/YYYY), 3
     * and 4 (customer name and address), 6 (total) and 10 (summed cost). Both joins are inner, so
     * a sale whose customer or cashier row is missing yields no row and the getString calls throw.
     */
    public String[] detail(String dbname ,String idj) throws SQLException, ClassNotFoundException{String[] lic = null;qry = "SELECT nom, to_char(tgl,'DD/MM/YYYY'), cust.idcust, cust.nama, cust.alamat, cust.telp, "+
                "to_char(COALESCE(jumlah,'0'),'999,999,999,999,999'), to_char(COALESCE(bayar,'0'),'999,999,999,999,999'), to_char(COALESCE(kembali,'0'),'999,999,999,999,999'), "+
                "COALESCE(ket,''), to_char(COALESCE(jumlahbeli,'0'),'999,999,999,999,999'), COALESCE(trans_jual.status,'proses'), profil.nama, waktu, "+
                "(SELECT COALESCE(SUM(qty),'0') FROM trans_jual_produk WHERE jual=?), "+
                "(SELECT to_char(COALESCE(SUM(jumlah),'0'),'999,999,999,999,999') FROM trans_jual_produk WHERE jual=?) "+
                "FROM trans_jual "+
                "INNER JOIN cust ON trans_jual.cust=cust.idcust "+
                "INNER JOIN profil ON trans_jual.petugas=profil.nik "+
                "WHERE trans_jual.idtrans=?";ResultSet rset=listData(dbname,qry,idj,idj,idj);rset.next();
                lic = new String[]{rset.getString(1),rset.getString(2),rset.getString(3),
              rset.getString(4),rset.getString(5),rset.getString(6),angkaReplaceKomaTitik(rset.getString(7)),
              angkaReplaceKomaTitik(rset.getString(8)),angkaReplaceKomaTitik(rset.getString(9)),rset.getString(10),
                  angkaReplaceKomaTitik(rset.getString(11)),rset.getString(12),rset.getString(13),rset.getString(14),rset.getString(15),
                  angkaReplaceKomaTitik(rset.getString(16))};return lic;}

    /**
     * When th and bl are both given, sales are filtered by year, with bl "0" meaning the whole
     * year and any other value adding a month filter; if either is null, only sales still in
     * status proses are listed. Rows are ordered by waktu.
     */
    public String[][] list(String dbname ,String th, String bl) throws SQLException, ClassNotFoundException{String wh = "";Object[] v={};if(th!=null&&bl!=null){
    if(bl.equals("0")){wh = "extract(YEAR FROM tgl)=?";v=new Object[]{th};}else{wh = "extract(YEAR FROM tgl)=? AND extract(MONTH FROM tgl)=?";v=new Object[]{th,bl};}}else{wh="trans_jual.status='proses'";}
            qry = "SELECT idtrans, nom, to_char(tgl,'DD/MM/YYYY'), trans_jual.cust, cust.nama, to_char(COALESCE(jumlah,'0'),'999,999,999,999,999'), "+
                  "COALESCE(trans_jual.status,'proses'), profil.nama FROM trans_jual INNER JOIN cust ON trans_jual.cust = cust.idcust INNER JOIN profil "+
                  "ON trans_jual.petugas = profil.nik WHERE "+wh+" ORDER BY waktu";
        // The array is sized by SizeRow on the same query and parameters, and each fetched row
        // fills the next slot in order.
        String [][] lic = new String[SizeRow(dbname,qry,v)][8];String [] lic1=null;int in=0;
        ResultSet rset = listData(dbname,qry,v);
            while(rset.next()){
             lic1 = new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),
                 angkaReplaceKomaTitik(rset.getString(6)),rset.getString(7),rset.getString(8)};
                 lic[in] = lic1;
                 in++;
            }
        return lic;
    }

    /**
     * Returns 14 columns per item line ordered by peringkat then id; index 8 is the sold qty, 11
     * the stock qty, 12 the stock row id and 13 its purchase price. The inner joins drop any line
     * whose product, brand or stock row is missing.
     */
    public String[][] listItem(String dbname ,String idj) throws SQLException, ClassNotFoundException{
        qry = "SELECT idjualproduk, peringkat, produk.idproduk, produk.kode, produk.plu, produk_merk.nama, produk.nama, "+
              "produk.satuan, COALESCE(trans_jual_produk.qty,'0'), to_char(COALESCE(trans_jual_produk.hargajual,'0'),'999,999,999,999,999'), "+
              "to_char(COALESCE(jumlah,'0'),'999,999,999,999,999'), COALESCE(produk_stok.qty,'0'), produk_stok.idprodukstok, produk_stok.hargabeli "+
              "FROM trans_jual_produk INNER JOIN produk ON trans_jual_produk.produk = produk.idproduk "+
              "INNER JOIN produk_merk ON produk.merk = produk_merk.idmerk "+
              "INNER JOIN produk_stok ON trans_jual_produk.idprodukstok = produk_stok.idprodukstok "+
              "WHERE jual=? ORDER BY peringkat, idjualproduk";
        String [][] lic = new String[SizeRow(dbname,qry,idj)][14];String [] lic1=null;int in=0;
        ResultSet rset = listData(dbname,qry,idj);
            while(rset.next()){
             lic1 = new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),
                 rset.getString(6),rset.getString(7),rset.getString(8),rset.getString(9),
                 angkaReplaceKomaTitik(rset.getString(10)),angkaReplaceKomaTitik(rset.getString(11)),rset.getString(12),rset.getString(13),rset.getString(14)};
                 lic[in] = lic1;
                 in++;
            }
        return lic;
    }

    /**
     * Does nothing unless idj is present, in which case the previous hsl is returned. The branches
     * are tried in a fixed order: sidp with barcode, then tombid without tomb, then tombcust
     * without tomb, then tomb.
     */
    public String doPost(HttpServletRequest request,String dbname ,String namauser) throws ServletException, SQLException, ClassNotFoundException {
        try{String idj=request.getParameter ("idj");
            if(idj!=null){String tomb=request.getParameter ("tomb"),tombid=request.getParameter ("tombid"),tombcust=request.getParameter ("tombcust"),nom=request.getParameter ("nom"),
                  tgl=request.getParameter ("tgl"),nama=request.getParameter ("nama"),jml=request.getParameter ("jml"),barcode=request.getParameter ("barcode"),sidp=request.getParameter ("sidp"),
                  idp=request.getParameter ("idp"),idjp=request.getParameter ("idjp"), qty0=request.getParameter ("qty0"),qty=request.getParameter ("qty"),hrg=request.getParameter ("hrg"),
                  nil=request.getParameter("nil"),bayar=request.getParameter("bayar"),sisa=request.getParameter("sisa"),sts=request.getParameter ("sts"),
                  almt=request.getParameter ("almt"),telp=request.getParameter ("telp"),idprodukstok=request.getParameter ("idprodukstok");

                // Adds one unit only when exactly one of sidp and barcode is non-empty: by product
                // id if sidp is filled, by barcode lookup otherwise; both empty or both filled
                // give 0.
                if(sidp!=null&&barcode!=null){
                  if(!sidp.equals("")&&barcode.equals("")){x = tambah_item_default(dbname,idj, sidp);hket="<b>"+tomb+"-item-penjualan</b> : "+idj+"/"+sidp+"/1";his.tambah(dbname,hket, namauser);}
                  else if(sidp.equals("")&&!barcode.equals("")){x = tambah_item_default(dbname,idj, idProduk(dbname,barcode));hket="<b>"+tomb+"-item-penjualan</b> : "+idj+"/"+barcode+"/1";his.tambah(dbname,hket, namauser);}else{x=0;}}
                else if(tombid!=null&&tomb==null){
                  if(tombid.equals("tambah-id")) {x = tambah_item_default(dbname,idj,idp);hket="<b>"+tombid+"-item-penjualan</b> : "+idj+"/"+idp+"/1";his.tambah(dbname,hket, namauser);}}
                else if(tombcust!=null&&tomb==null){
                  // The new-customer branch creates the customer with an id from id(dbname) and
                  // only attaches it to the sale when that insert reports a nonzero count; history
                  // is written either way.
                  if(tombcust.equals("update-konsumen-penjualan")){x = aksi(dbname,"ganti-konsumen",idj, nom,tgl,nama,jml);hket="<b>"+tombcust+"</b> : "+idj+"/"+nom+"/"+tgl+"/"+nama+"/"+jml;his.tambah(dbname,hket, namauser);}
                  else if(tombcust.equals("tambah-konsumen-penjualan")){Cust cust = new Cust();String idc=id(dbname); int y = cust.aksi(dbname,"tambah-with-id",idc,nama,almt,telp);if(y!=0){x = aksi(dbname,"ganti-konsumen",idj, nom,tgl,idc,jml);}hket="<b>"+tombcust+"</b> : "+idj+"/"+nom+"/"+tgl+"/"+nama+"/"+jml;his.tambah(dbname,hket, namauser);}}
                else if(tomb!=null){
                    if(tomb.equals("hapus-penjualan")){x = aksi(dbname,tomb,idj,nom,tgl,nama,jml);hket="<b>"+tomb+"</b> : "+idj+"/"+nom+"/"+tgl+"/"+nama+"/"+jml;his.tambah(dbname,hket, namauser);}
                    else if(tomb.equals("tambah-id")) {x = tambah_item_default(dbname,idj,idp);hket="<b>"+tomb+"-item-penjualan</b> : "+idj+"/"+idp+"/1";his.tambah(dbname,hket, namauser);}
                    else if(tomb.equals("tambah-kode")) {x = tambah_item_default(dbname,idj,idProduk(dbname,barcode));hket="<b>"+tomb+"-item-penjualan</b> : "+idj+"/"+barcode+"/1";his.tambah(dbname,hket, namauser);}
                    else if(tomb.equals("ganti")&&nil==null) {if(qty==null||qty.length()==0||qty.equals("")||hrg==null||hrg.length()==0||hrg.equals("")){x=0;}else{x=gantiItemQtyHarga(dbname,idjp,idprodukstok, qty0, qty,hrg);hket="<b>ganti-qty-item-penjualan</b> : "+idj+"/"+idjp+"/"+idprodukstok+"/"+nama+"/"+qty+"/"+hrg;his.tambah(dbname,hket, namauser);};}
                    else if(tomb.equals("ganti-keterangan")) {x = aksi(dbname,"ganti-keterangan",idj, null, null, sts, null);hket="<b>" + tomb + "-penjualan:</b> : "+idj+"/"+sts;his.tambah(dbname,hket, namauser);}
                    else if(tomb.equals("ganti-status")) {x = status(dbname,idj, sts);hket="<b>" + tomb + "-penjualan:</b> : "+idj+"/"+sts;his.tambah(dbname,hket, namauser);}
                    else if(tomb.equals("bayar")) {hket="<b>"+tomb+"-penjualan</b> : "+idj+"/"+nil+"/"+bayar+"/"+sisa;nil = nil.replace(".", "");
                    // With nil "150.000", bayar "200.000" and sisa "50.000" the stored values are
                    // 150000, 200000 and 50000; a bayar with no dot, such as "150000", is replaced
                    // by the cleaned total and sisa by "0".
                    if(bayar.contains(".")){bayar = bayar.replace(".", "");sisa = sisa.replace(".", "");}else{bayar=nil;sisa="0";}
                    // Any exception in the whole dispatch makes the report come from ilapor(0).
                    x = bayar(dbname,idj, nil, bayar,sisa, namauser);his.tambah(dbname,hket, namauser);}}hsl=lapor.ilapor(x);}}catch(Exception e){
           System.out.println("Cannot Execute Properly");hsl=lapor.ilapor(0);}return hsl;}

    public int aksi(String dbname ,String ktgr, String idj, String nom, String tgl, String nama, String jml) throws SQLException, ClassNotFoundException{
        // The default parameters are {nama, idj}, so nama carries the new note or customer id for
        // the two UPDATE cases; delete replaces them with the id alone.
        Object[] v={nama,idj};
        if(ktgr.equals("ganti-keterangan")) {qry = "UPDATE trans_jual SET ket = ? WHERE idtrans = ?";}
        else if(ktgr.equals("ganti-konsumen")) {qry = "UPDATE trans_jual SET cust = ? WHERE idtrans = ?";}
        else if(ktgr.equals("hapus-penjualan")) {qry = "DELETE FROM trans_jual WHERE idtrans = ?";v=new Object[]{idj};}x = updateData(dbname,qry,v);return x;}

    /**
     * For "batal", each line's qty is added back to its stock row, all lines of the sale are
     * deleted and the header status is set. For "selesai", pdk.statusStok runs for each line's
     * stock row and x is set to 1 without touching the header; bayar sets the header itself. Any
     * other status returns x unchanged.
     */
    public int status(String dbname ,String idj, String sts) throws SQLException, ClassNotFoundException{qry = "SELECT idprodukstok, qty FROM trans_jual_produk WHERE jual = ? ORDER BY peringkat";
        if(sts.equals("batal")){ResultSet rset = listData(dbname,qry,idj);
                while(rset.next()) {updateData0(dbname,"UPDATE produk_stok SET qty=qty+"+rset.getString(2)+" WHERE idprodukstok='"+rset.getString(1)+"'");}
                updateData0(dbname,"DELETE FROM trans_jual_produk WHERE jual = ?",idj);x= updateData(dbname,"UPDATE trans_jual SET status=? WHERE idtrans=?",sts,idj);}
                else if(sts.equals("selesai")){ResultSet rset = listData(dbname,qry,idj);
                    while(rset.next()){pdk.statusStok(dbname,rset.getString(1));}x=1;}return x;}

    public String ktgrCust(String dbname ,String idj) throws SQLException, ClassNotFoundException{qry = "SELECT cust FROM trans_jual WHERE idtrans=?";
        ResultSet rset = listData(dbname,qry,idj);rset.next();
        // Customer '0000' is "umum" and any other id "member"; the sale row must exist or
        // getString fails on the empty result.
        if(rset.getString(1).equals("0000")){hsl = "umum";}else{hsl = "member";}return hsl;}

    /**
     * Price choice: "umum" sales use p[5]; member sales use p[7] unless it reads "0", then p[5].
     * The line is inserted only when the stock row s has a nonzero s[2], with qty 1, jumlah equal
     * to the price, s[1] as the cost and s[0] as the stock row. A null idp returns the previous x.
     */
    public int tambah_item_default(String dbname ,String idj, String idp) throws SQLException, ClassNotFoundException{if(idp!=null){String[] p = pdk.detail(dbname,idp);String[] s=pdk.getProdukStokJual(dbname,idp);String hargajual = "";
            if(ktgrCust(dbname,idj).equals("umum")){hargajual = angkaReplace(p[5]);}else{if(angkaReplace(p[7]).equals("0")){hargajual = angkaReplace(p[5]);}else{hargajual = angkaReplace(p[7]);}}
                if(!s[2].equals("0")){qry = "INSERT INTO trans_jual_produk (idjualproduk, jual, peringkat, produk, qty, hargajual, jumlah, jumlahhargabeli, idprodukstok) VALUES "
                    + "\t(to_char(current_timestamp,'YYMMDDHH24MISS'), ?, (SELECT COUNT(*)+1 FROM trans_jual_produk WHERE jual=?), ?, "
                    +" '1', ?, ?, '"+s[1]+"', '"+s[0]+"')";x = updateData(dbname,qry,idj,idj,idp,hargajual,hargajual);
                    // Stock is moved as a change from 0 to 1, matching how the quantity edits pass
                    // old and new qty.
                    pdk.updateStok(dbname,s[0], "0", "1");}}return x;}

    public String idProduk(String dbname ,String barcode) throws SQLException, ClassNotFoundException{barcode = barcode.trim();
        // After trimming, codes of up to five characters are looked up by plu and longer ones by
        // kode; an unknown code leaves the result empty and getString throws.
        if(barcode.length()<=5){qry = "SELECT idproduk FROM produk WHERE plu=?";}else{qry = "SELECT idproduk FROM produk WHERE kode=?";}
        ResultSet rset = listData(dbname,qry,barcode);rset.next();hsl=rset.getString(1);return hsl;}

    public int gantiItemQty(String dbname ,String idjp, String idprodukstok, String qty0, String qty) throws SQLException, ClassNotFoundException{
        // Runs only when pdk.cekStok accepts the change from qty0 to qty; otherwise the previous x
        // is returned. jumlah and jumlahhargabeli are recomputed from the new qty, stock is
        // adjusted, and deleteItem drops the line if qty became 0.
        if(pdk.cekStok(dbname,idprodukstok, qty0, qty)){qry = "UPDATE trans_jual_produk SET "
                                               + " qty = ?, jumlah=hargajual*?, jumlahhargabeli=(SELECT hargabeli*? FROM produk_stok WHERE idprodukstok=?)"
                                               + " WHERE idjualproduk = ?";x = updateData(dbname,qry,qty,qty,qty,idprodukstok,idjp);pdk.updateStok(dbname,idprodukstok, qty0, qty);deleteItem (dbname,idjp);}
    return x;}

    public int gantiItemQtyHarga(String dbname ,String idjp, String idprodukstok, String qty0, String qty,String nil) throws SQLException, ClassNotFoundException{
        // Same flow as gantiItemQty but also stores nil as the unit price and sets jumlah to nil
        // times qty, for example 2500 times 3 giving 7500; the bind order is qty, nil, nil, qty,
        // qty, stock id, line id.
        if(pdk.cekStok(dbname,idprodukstok, qty0, qty)){qry = "UPDATE trans_jual_produk SET "
                                               + " qty = ?, hargajual=?, jumlah=CAST(? AS double precision)*?, jumlahhargabeli=(SELECT hargabeli*? FROM produk_stok WHERE idprodukstok=?)"
                                               + " WHERE idjualproduk = ?";x = updateData(dbname,qry,qty,nil,nil,qty,qty,idprodukstok,idjp);pdk.updateStok(dbname,idprodukstok, qty0, qty);deleteItem (dbname,idjp);}
    return x;}

    /**
     * Removes the line only when its stored qty is '0', so lines with any other quantity stay.
     */
    public void deleteItem(String dbname ,String idjp) throws SQLException, ClassNotFoundException{qry = "DELETE FROM trans_jual_produk WHERE idjualproduk = ? AND qty='0'";updateData0(dbname,qry,idjp);}

    /**
     * Marks the sale finished, stores total, paid and change, sums the lines' cost into jumlahbeli
     * and stamps waktu. Only when that update reports a nonzero count does it run the finishing
     * stock step and rewrite the journal.
     */
    public int bayar(String dbname ,String idj,String nil,String bayar,String sisa, String namauser) throws SQLException, ClassNotFoundException{
        qry = "UPDATE trans_jual SET status='selesai', jumlah=?, bayar=?, kembali=?, "+
              "jumlahbeli=(SELECT SUM(jumlahhargabeli) FROM trans_jual_produk WHERE jual=?), "+
              "waktu=current_timestamp WHERE idtrans=?";x=updateData(dbname,qry,nil,bayar,sisa,idj,idj);if(x!=0){status(dbname,idj,"selesai");String[] j = detail(dbname,idj);
          String ket="Penjualan : No."+j[0]+"/ Tgl."+j[1]+"/ "+j[3]+"-"+j[4]+"/ "+j[6];
          // Existing journal entries for this sale id are removed first, so paying the same sale
          // again replaces its two entries instead of adding more.
          jour.aksi(dbname,"hapus-id", null, null, idj, null, null, null, null, null, namauser);
          // Two debit entries are written on the sale date converted from DD/MM/YYYY order:
          // account "65" with the cash total nil and account "70" with the summed cost from detail
          // index 10.
          jour.aksiJournal(dbname,"tambah", idj, "65", ConvertDateDMYtoMDY(j[1]), ket, nil, "debet", namauser);
          jour.aksiJournal(dbname,"tambah", idj, "70", ConvertDateDMYtoMDY(j[1]), ket, angkaReplace(j[10]), "debet", namauser);
        }return x;}

}
