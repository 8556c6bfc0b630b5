/*
 * Creates and upgrades the PostgreSQL database of a store. install first connects to the postgres
 * maintenance database and creates dbname when pg_database has no entry for it. It then creates
 * the tables in dbname, seeds starter rows and stamps the version in license. Each CREATE TABLE
 * uses IF NOT EXISTS and each seed insert is guarded by WHERE NOT EXISTS, so running install again
 * adds nothing twice. Creation order follows the foreign keys: profil before acc_journal,
 * produk_merk before produk, suplier before trans_beli.
 */
package obtatia.xposr.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

public class Update {
connDb koneksi = new connDb();
Db db=new Db();
/**
 * db_default names the database used for catalogue queries and CREATE DATABASE, since dbname may
 * not exist yet; x keeps the last count from cekDb.
 */
String db_default="postgres";int x=0;
/**
 * updateVersion writes this value into every license row.
 */
String ver="2";

public static void main(String[] args) throws SQLException, ClassNotFoundException {
System.out.println("AppStudio");
}

public String install(String dbname) throws SQLException, ClassNotFoundException {
createDb(dbname);
// COUNT(*) is never negative, so the table steps run whenever createDb returned without throwing;
// the fixed return value carries no status.
if(cekDb(dbname)>=0){
createDbTableBasic(dbname);
createDbTable(dbname);
updateVersion(dbname);
}
return "AppStudio";
}

public int cekDb(String dbname) throws SQLException, ClassNotFoundException {
// Counts pg_database entries whose datname equals dbname exactly, which gives 0 or 1 since
// database names are unique; the count also stays in x.
ResultSet cek=koneksi.listData(db_default,"SELECT COUNT(*) FROM pg_database WHERE datname='"+dbname+"'");
cek.next(); x=cek.getInt(1);
return x;
}

public void createDb(String dbname) throws SQLException, ClassNotFoundException {
// Skipping an existing database keeps CREATE DATABASE from failing on a second install.
if(cekDb(dbname)==0){
koneksi.updateData0(db_default,"CREATE DATABASE "+dbname);
}
}

public void createDbTableBasic(String dbname) throws SQLException, ClassNotFoundException {
// history and profil are created here, ahead of createDbTable, because acc_journal there
// references profil(nik).
koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.history (idhistory character varying NOT NULL, nama character varying, ket text, waktu timestamp without time zone, CONSTRAINT history_pkey PRIMARY KEY (idhistory)) WITH (OIDS=FALSE)");

koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.profil (nik character varying NOT NULL, nama text NOT NULL, alamat text, telp text, status character varying(1), loginusername character varying, loginpassword character varying, loginstatus character varying, CONSTRAINT profil_pkey PRIMARY KEY (nik))WITH (OIDS=FALSE)");

// Seeds two logins, nik 1002 with loginstatus master and nik 1127 with admin, storing
// loginpassword as PostgreSQL's md5 hex digest; WHERE NOT EXISTS on nik keeps a rerun from hitting
// profil_pkey.
koneksi.updateData0(dbname,"INSERT INTO profil (nik, nama, alamat, telp, loginusername, loginpassword, loginstatus) SELECT '1002','Toko Contoh', 'Kota Contoh', '080000000000', 'master1', md5('CHANGE_ME'), 'master' WHERE NOT EXISTS (SELECT nik FROM profil WHERE nik='1002')");

koneksi.updateData0(dbname,"INSERT INTO profil (nik, nama, alamat, telp, loginusername, loginpassword, loginstatus) SELECT '1127','AppStudio', 'Kota Contoh', '0821', 'admin1', md5('CHANGE_ME'), 'admin' WHERE NOT EXISTS (SELECT nik FROM profil WHERE nik='1127')");

}

public void createDbTable(String dbname) throws SQLException, ClassNotFoundException {
// LicenseSQL reads this table with SELECT * by position, so the column order idlicense, nama,
// produk, status, ver must stay. IF NOT EXISTS also means a column added here never reaches a
// database that already has the table.
koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.license"
        + "("
        + "    idlicense character varying NOT NULL,"
        + "    nama text,"
        + "    produk text,"
        + "    status character varying,"
        + "    ver character varying,"
        + "    CONSTRAINT license_pkey PRIMARY KEY (idlicense)"
        + ")");

// License.register fills this table together with license and marks the row aktif, and RepSer
// reads idtoko, nama and alamat from an aktif row.
koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.toko"
        + "("
        + "    idtoko character varying NOT NULL,"
        + "    nama text,"
        + "    alamat text,"
        + "    telp text,"
        + "    status character varying,"
        + "    nama1 text,"
        + "    CONSTRAINT toko_pkey PRIMARY KEY (idtoko)"
        + ")");

koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.suplier"
            + "("
            + "    idsuplier character varying NOT NULL,"
            + "    nama text,"
            + "    alamat text,"
            + "    telp text,"
            + "    xcreated timestamp without time zone,"
            + "    xmodified timestamp without time zone,"
            + "    xdeleted timestamp without time zone,"
            + "    CONSTRAINT suplier_pkey PRIMARY KEY (idsuplier)"
            + ")");

// Must come before produk, whose merk column is a foreign key to idmerk.
koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.produk_merk"
            + "("
            + "    idmerk character varying NOT NULL,"
            + "    nama text,"
            + "    xcreated timestamp without time zone,"
            + "    xmodified timestamp without time zone,"
            + "    xdeleted timestamp without time zone,"
            + "    CONSTRAINT produk_merk_pkey PRIMARY KEY (idmerk)"
            + ")");

// Each produk row needs an existing produk_merk idmerk, and with NO ACTION a brand still used by a
// product cannot be deleted.
koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.produk"
            + "("
            + "    idproduk character varying NOT NULL,"
            + "    kode character varying,"
            + "    plu character varying,"
            + "    merk character varying NOT NULL,"
            + "    nama text,"
            + "    satuan text,"
            + "    hargajual double precision,"
            + "    qty bigint,"
            + "    hargajualqty double precision,"
            + "    xcreated timestamp without time zone,"
            + "    xmodified timestamp without time zone,"
            + "    xdeleted timestamp without time zone,"
            + "    CONSTRAINT produk_pkey PRIMARY KEY (idproduk),"
            + "    CONSTRAINT produk_merk_fkey FOREIGN KEY (merk)"
            + "        REFERENCES public.produk_merk (idmerk) MATCH SIMPLE"
            + "        ON UPDATE NO ACTION"
            + "        ON DELETE NO ACTION"
            + ")");

// produk and idbeli carry no foreign key, so the database does not check that they point to
// existing rows.
koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.produk_stok"
            + "("
            + "    idprodukstok character varying NOT NULL,"
            + "    produk character varying NOT NULL,"
            + "    idbeli character varying NOT NULL,"
            + "    hargabeli double precision,"
            + "    qty bigint,"
            + "    status character varying(7),"
            + "    xcreated timestamp without time zone,"
            + "    xmodified timestamp without time zone,"
            + "    xdeleted timestamp without time zone,"
            + "    CONSTRAINT produk_stok_pkey PRIMARY KEY (idprodukstok)"
            + ")");

koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.cust"
            + "("
            + "    idcust character varying NOT NULL,"
            + "    nama text,"
            + "    alamat text,"
            + "    telp text,"
            + "    CONSTRAINT cust_pkey PRIMARY KEY (idcust)"
            + ")");

// Seeds customer 0000, added only when no row with that id exists yet.
koneksi.updateData0(dbname,"INSERT INTO cust (idcust, nama, alamat, telp) SELECT '0000','MyCustomer', 'Indonesia', '0821' WHERE NOT EXISTS (SELECT idcust FROM cust WHERE idcust='0000')");

// References suplier, created above, so a purchase naming an unknown suplier id is rejected.
koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.trans_beli"
            + "("
            + "    idtrans character varying NOT NULL,"
            + "    nom text,"
            + "    tgl date,"
            + "    suplier character varying NOT NULL,"
            + "    petugas character varying,"
            + "    waktu timestamp without time zone,"
            + "    status text,"
            + "    CONSTRAINT trans_beli_pkey PRIMARY KEY (idtrans),"
            + "    CONSTRAINT trans_beli_suplier_fkey FOREIGN KEY (suplier)"
            + "        REFERENCES public.suplier (idsuplier) MATCH SIMPLE"
            + "        ON UPDATE NO ACTION"
            + "        ON DELETE NO ACTION"
            + ")");

koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.trans_beli_produk"
            + "("
            + "    idbeliproduk character varying NOT NULL,"
            + "    beli character varying NOT NULL,"
            + "    peringkat numeric,"
            + "    produk character varying,"
            + "    qty bigint,"
            + "    harga double precision,"
            + "    jumlahharga double precision,"
            + "    CONSTRAINT trans_beli_produk_pkey PRIMARY KEY (idbeliproduk)"
            + ")");

// Unlike trans_beli with suplier, trans_jual has no foreign key on cust.
koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.trans_jual"
            + "("
            + "    idtrans character varying NOT NULL,"
            + "    nom text,"
            + "    tgl date,"
            + "    cust character varying NOT NULL,"
            + "    jumlah double precision,"
            + "    bayar double precision,"
            + "    kembali double precision,"
            + "    ket text,"
            + "    jumlahbeli double precision,"
            + "    status text,"
            + "    petugas character varying,"
            + "    waktu timestamp without time zone,"
            + "    CONSTRAINT trans_jual_pkey PRIMARY KEY (idtrans)"
            + ")");

// idprodukstok is required, so every sold line names a produk_stok row, though no foreign key
// enforces it.
koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.trans_jual_produk"
            + "("
            + "    idjualproduk character varying NOT NULL,"
            + "    jual character varying NOT NULL,"
            + "    peringkat numeric,"
            + "    produk character varying,"
            + "    qty bigint,"
            + "    hargajual double precision,"
            + "    jumlah double precision,"
            + "    jumlahhargabeli double precision,"
            + "    idprodukstok character varying NOT NULL,"
            + "    CONSTRAINT trans_jual_produk_pkey PRIMARY KEY (idjualproduk)"
            + ")");
            
            
// akun holds at most two characters, matching codes in Acc.namaJournal such as 55 or 70, and ktgr
// at most six, enough for debet and kredit. petugas must be an existing profil nik.
koneksi.updateData0(dbname,"CREATE TABLE IF NOT EXISTS public.acc_journal"
            + "("
            + "    idtrans character varying NOT NULL,"
            + "    journal character varying NOT NULL,"
            + "    idjournal character varying NOT NULL,"
            + "    akun character varying(2) NOT NULL,"
            + "    tgl date NOT NULL,"
            + "    ket text,"
            + "    jumlah double precision,"
            + "    ktgr character varying(6) NOT NULL,"
            + "    petugas character varying NOT NULL,"
            + "    xcreated timestamp without time zone,"
            + "    xmodified timestamp without time zone,"
            + "    xdeleted timestamp without time zone,"
            + "    CONSTRAINT acc_journal_pkey PRIMARY KEY (idtrans),"
            + "    CONSTRAINT acc_journal_petugas_fkey FOREIGN KEY (petugas)"
            + "        REFERENCES public.profil (nik) MATCH SIMPLE"
            + "        ON UPDATE NO ACTION"
            + "        ON DELETE NO ACTION"
            + ")");           
}

public void updateVersion(String dbname) throws SQLException, ClassNotFoundException {
// Has no WHERE clause, so every license row gets ver. On a fresh install the table is still empty
// and nothing changes, and rows added later by License.register keep ver null until this runs
// again.
koneksi.updateData0(dbname,"UPDATE license SET ver = '"+ver+"'");
}
}
