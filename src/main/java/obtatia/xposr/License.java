/*
 * Keeps the license record of a store database and talks to a remote license service. doPost takes
 * a registration, stores a license row and an aktif toko row in one update through register, and
 * logs the input with History.tambah. LicenseSQL, LNama and LVer read the stored row back by
 * column position, LReg looks a license up online, and RepSer reports store and server details.
 * Queries use listData and updateData inherited from Db, and the fields x, hsl and hket are shared
 * by all calls on one instance.
 */
package obtatia.xposr;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import obtatia.api.XSAPI;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.net.XSNet;
import obtatia.xposr.db.Db;

public class License extends Db {
    History  his = new History();
    Lapor  lapor = new Lapor();
    XSAPI xsapi=new XSAPI();
    XSNet net = new XSNet();
    
// API  
String ApiUrl=System.getProperty("xposr.apiurl", "http://license.example/api/index.jsp"); // ipaddress or domain
    
    int x=0;
    String hsl="";
    String hket="";
    public static void main(String[] args)
    {
             System.out.println("AppStudio");
    }
    
    /**
     * Counting first lets an empty table yield five "0" strings instead of failing on next().
     * Otherwise the first row's columns come back in table order: idlicense, nama, produk, status,
     * ver.
     */
    public String[] LicenseSQL(String dbname) throws SQLException, ClassNotFoundException{
        String[] lic=null;
        if(cek(dbname)>0){
        ResultSet rset=listData(dbname,"SELECT * FROM license");
        rset.next();
         lic=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5)};
        }else{
        lic=new String[]{"0","0","0","0","0"};    
        }
       
    return lic;
    }
    
    /**
     * Index 1 is the nama column, and index 4 in LVer is ver; each call runs both LicenseSQL
     * queries again.
     */
    public String LNama(String dbname) throws SQLException, ClassNotFoundException{
            String[] a = LicenseSQL(dbname);
            return a[1];
    }

       public String LVer(String dbname) throws SQLException, ClassNotFoundException{
            String[] a = LicenseSQL(dbname);
            return a[4];
    }
    
    public int cek(String dbname) throws SQLException, ClassNotFoundException{
        ResultSet cek=listData(dbname,"SELECT COUNT(*) FROM license");
        cek.next();
        x=cek.getInt(1);
        return x;
    }
    
    public String doPost(HttpServletRequest request,String dbname,String namauser) throws ServletException, SQLException, ClassNotFoundException{
        
        
        try{
            String asn=request.getParameter("asn");

        if (asn != null) {
            String app=request.getParameter("app");
            String nama=request.getParameter("nama");
            String almt=request.getParameter("alamat");
            String telp=request.getParameter("telp");
            
            x=register(dbname,asn,nama,almt,telp,app);
            hket="<b>REGISTER</b> : "+asn+"/"+nama+"/"+almt+"/"+telp+"/"+app;
            his.tambah(dbname, hket, namauser);
            hsl= lapor.ilapor(x);
        }
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
        }
        return hsl;
    }
    
    // doubles single quotes so a value stays inside its SQL string literal
    private String sqlText(String s) {
        return s == null ? null : s.replace("'", "''");
    }
    
   public int register(String dbname, String sn, String nama, String almt,
            String telp, String app) throws SQLException, ClassNotFoundException {

        // Both INSERT statements travel in one string joined by a semicolon, so a single
        // updateData call writes them. The toko row starts as aktif and repeats nama in nama1, and
        // sqlText turns it's into it''s.
        String qry = "INSERT INTO license (idlicense, nama, produk) VALUES ('"
                + sqlText(sn)
                + "', '"
                + sqlText(nama)
                + "', '"
                + sqlText(app)
                + "'); "
                + " INSERT INTO toko (idtoko, nama, alamat, telp, status, nama1) VALUES ('"
                + sqlText(sn) + "', '" + sqlText(nama) + "', '" + sqlText(almt) + "', '" + sqlText(telp)
                + "', 'aktif', '" + sqlText(nama) + "')";

        x = updateData(dbname, qry);
        return x;
    }
   
    
    // online 
    public String[] LReg(String a) throws SQLException, ClassNotFoundException{
      String buffer="";String[] lic=null;
      
      // Sends ids=xposr and idr=a. A reply that is not a JSON object makes the cast or get throw,
      // and absent keys give null.
      String data = "ids=xposr";
      data += "&idr=" + a;

      buffer=xsapi.Buffer(ApiUrl, data); 
      
     
      
        Object obj=JSONValue.parse(buffer);
        JSONObject jsonObject = (JSONObject)obj;
        String appnama=(String)jsonObject.get("appnama");
        String nama=(String)jsonObject.get("nama");
        String alamat=(String)jsonObject.get("alamat");
        String telp=(String)jsonObject.get("telp");
        
        // Index 1 holds appnama here but nama in LicenseSQL.
        lic=new String[]{a,appnama,nama,alamat,telp};
      
      return lic;
    }
    
  // reports the active store and server details to the license server
  public void RepSer(HttpServletRequest request,String dbname,String uname) throws SQLException, ClassNotFoundException{
      String idre="";String nama="";String kota="";String toko ="";String OS="";
      String docroot=""; String ips=""; String ipp="";
      
      // Nothing is sent unless a license row exists, and the toko query then needs an aktif row or
      // getString fails.
      if(cek(dbname)>0){
        ResultSet rset=listData(dbname,"SELECT idtoko, nama, alamat, to_char(current_timestamp,'YYMMDDHH24MISS') FROM toko WHERE status='aktif'");
        // idre joins idtoko with the database clock as YYMMDDHH24MISS, so reports differ down to
        // the second.
        rset.next(); idre=rset.getString(1)+rset.getString(4);
        nama=LNama(dbname);
        kota=rset.getString(3);
        toko=rset.getString(2);
        OS=System.getProperty("os.name");
        
        docroot=request.getServletContext().getRealPath("//")+"\\"+nmLink(dbname);
        // Every backslash, including the one added above, becomes |.
        docroot=docroot.replace("\\", "|");
        
        ips=net.myip("ipstatic");
        ipp=net.getPublicIpAddress();
        
        String data = "ids=xposr";
        data += "&idre=" + idre;
        data += "&nama=" + nama;
        data += "&kota=" + kota;
        data += "&toko=" + toko;
        data += "&os=" + OS;
        data += "&docroot=" + docroot;
        data += "&uname=" + uname;
        data += "&ips=" + ips;
        data += "&ipp=" + ipp;
        data += "&remoteaddr=" + request.getRemoteAddr();

        xsapi.Buffer(ApiUrl, data); 
        }

  
 
    }
}
