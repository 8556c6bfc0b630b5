/*
 * Base class over connDb with string helpers for queries and display: number and date
 * normalisation, a WHERE fragment on tgl and a debet/kredit flip. hsl and qry are overwritten by
 * each call that uses them.
 */
package obtatia.xposr.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

public class Db extends connDb {
   
    String hsl="";
    String qry="";int x=0;
    
    public static void main(String[] args)
    {
             System.out.println("AppStudio");
    }
    
    /**
     * Only xposr25 maps to another name, xposr; null throws.
     */
    public String nmLink(String dbname){String nml="";
                if(dbname.equals("xposr25")){
                    nml="xposr";
                }else{
                    nml=dbname;
                }
    return nml;
    }
    
    /**
     * Returns a twelve-digit YYMMDDHH24MISS timestamp. A failure is passed on to the caller.
     */
    public String id(String dbname) throws SQLException, ClassNotFoundException {
        try {
            ResultSet rset = listData(dbname, "SELECT to_char(current_timestamp,'YYMMDDHH24MISS')");
            rset.next();hsl = rset.getString(1);
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            throw e;
        }
        return hsl;
    }
   
    /**
     * "1,5" becomes "1.5"; null or empty input is returned unchanged.
     */
    public String angkaReplaceKomaTitik(String angka){
        if((angka!=null)&&(!angka.equals(null))&&(angka.length()!=0)){
        angka=angka.replace(",", ".").trim();
        }
        return angka;
    }
    
    /**
     * Removes both separators, so "1.234,50" becomes "123450"; null or empty gives "0".
     */
    public String angkaReplace(String angka){
        if((angka!=null)&&(!angka.equals(null))&&(angka.length()!=0)){
            angka=angka.replace(",","").replace(".","").trim();
            }else{
                angka="0";
            }
    return angka;
    }
        
        /**
         * "7" becomes "07"; an empty string becomes "0", and null throws.
         */
        public String duaAngka(String angka){
        if(angka.length()<2){
            angka="0"+angka;
        }
        return angka;
    }
        
    // doubles single quotes so a value stays inside its SQL string literal
    private String sqlText(String s) {
        return s == null ? null : s.replace("'", "''");
    }
    
    /**
     * Month "0" selects year th, and day "0" selects month bl of th. Otherwise one day is matched
     * against MM/DD/YYYY text, with the day padded but bl used as given, so bl needs two digits.
     * Any null selects today.
     */
    public String SqlWhereDate(String tg,String bl,String th){
        if((tg!=null)&&(bl!=null)&&(th!=null)){
            if(bl.equals("0")){
                qry="extract(YEAR FROM tgl)='"+sqlText(th)+"'";
            }else if(tg.equals("0")){
                qry="extract(YEAR FROM tgl)='"+sqlText(th)+"' AND extract(MONTH FROM tgl)='"+sqlText(bl)+"'";
            }else{
                qry="to_char(tgl,'MM/DD/YYYY') ='"+sqlText(bl)+"/"+sqlText(duaAngka(tg))+"/"+sqlText(th)+"'";
            }
        }else{
        qry="extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE) AND extract(MONTH FROM tgl)=extract(MONTH FROM CURRENT_DATE) AND extract(DAY FROM tgl)=extract(DAY FROM CURRENT_DATE)";
        }
        return qry;
    }
    
    /**
     * Only "debet" gives "kredit"; every other value, "kredit" included, gives "debet", and null
     * throws.
     */
    public String ktgrBalikAcc(String ktgr){
        if(ktgr.equals("debet")){
            hsl="kredit";
        }else{
            hsl="debet"; 
        }
            return hsl;
    }
    
public String ConvertDateDMYtoMDY(String tgl){
    String hsl="-";
    // Swaps the first two slash parts; null, "-", "null" and "" give "-", and fewer than three
    // parts throw.
    if((tgl!=null)&&(!tgl.equals("-"))&&(!tgl.equals("null"))&&(!tgl.equals(""))){
    String[] dateParts = tgl.split("/");
    String tg=dateParts[0];
                    String bl=dateParts[1];
                    String th=dateParts[2];
                    hsl=bl+"/"+tg+"/"+th;
    }
    return hsl;
}    
}
