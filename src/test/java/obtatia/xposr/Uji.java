/*
 * Runs the Halaman servlet inside the test JVM, feeding it Mockito requests built from name/value
 * pairs and capturing what it writes, either text or PDF bytes. servlet() builds it once per run
 * after dropping the test database, every helper goes through it, and sql reads back on the same
 * database through connDb. induk, stok and jualan chain page posts into ready fixtures (brand and
 * supplier, a stocked product, an open sale). The brand and supplier ids are kept in static fields
 * shared by all tests.
 */
package obtatia.xposr;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import obtatia.db.connDb;

/**
 * The start as Jetty runs it, on a test database of its own that is made anew once a run.
 */
public class Uji {
    /**
     * The servlet also receives this name through the xposr.dbname property, so the tests and the
     * servlet use the same database.
     */
    static final String DB = "xposr_uji";
    static Halaman servlet;

    /**
     * Synchronized and lazy. The first caller drops any database left from an earlier run, with
     * FORCE ending its open connections, then sets the property and runs init; later calls return
     * the same servlet.
     */
    static synchronized Halaman servlet() throws Exception {
        if (servlet == null) {
            try (var c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "postgres", "postgres")) {
                c.createStatement().execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
            }
            System.setProperty("xposr.dbname", DB);
            servlet = new Halaman();
            servlet.init();
        }
        return servlet;
    }

    /**
     * kv holds name, value pairs. An odd count throws on kv[i + 1], a repeated name keeps its last
     * value, and a name not given reads as null.
     */
    static HttpServletRequest request(String method, String page, String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        HttpServletRequest req = mock(HttpServletRequest.class);
        ServletContext ctx = mock(ServletContext.class);
        when(req.getMethod()).thenReturn(method);
        when(req.getPathInfo()).thenReturn("/" + page);
        when(req.getContextPath()).thenReturn("/xposr");
        when(req.getRemoteAddr()).thenReturn("127.0.0.1");
        when(req.getServletContext()).thenReturn(ctx);
        // Any real-path lookup answers the same directory.
        when(ctx.getRealPath(anyString())).thenReturn("/srv/webapp");
        when(req.getParameter(anyString())).thenAnswer(a -> p.get(a.getArgument(0)));
        return req;
    }

    /**
     * A PrintWriter built on a Writer adds no buffer of its own, so body holds everything written
     * by the time service returns.
     */
    static String kirim(String method, String page, String... kv) throws Exception {
        StringWriter body = new StringWriter();
        HttpServletResponse resp = mock(HttpServletResponse.class);
        when(resp.getWriter()).thenReturn(new PrintWriter(body));
        servlet().service(request(method, page, kv), resp);
        return body.toString();
    }

    static String post(String page, String... kv) throws Exception {
        return kirim("POST", page, kv);
    }

    static String get(String page, String... kv) throws Exception {
        return kirim("GET", page, kv);
    }

    /**
     * Only write(int) is overridden; OutputStream's bulk writes fall back to it byte by byte, so
     * every byte the servlet writes lands in buf.
     */
    static byte[] pdf(String page, String... kv) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        HttpServletResponse resp = mock(HttpServletResponse.class);
        when(resp.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                buf.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener l) {
            }
        });
        servlet().service(request("GET", page, kv), resp);
        return buf.toByteArray();
    }

    // the first column of the first row, or null when there is none
    static String sql(String qry) throws Exception {
        // Ensures the servlet, and with it the database, exists before querying.
        servlet();
        ResultSet rset = new connDb().listData(DB, qry);
        return rset.next() ? rset.getString(1) : null;
    }

    // ids come from the database clock to the second
    static void jeda() throws InterruptedException {
        // 1100 ms is more than one second, so the next id the clock gives differs from the last.
        Thread.sleep(1100);
    }

    /**
     * Filled once by induk and shared by every test in the run.
     */
    static String merk, suplier;

    // the brand and the supplier of the products that the tests add
    static void induk() throws Exception {
        if (merk == null) {
            // Waits out the clock second before posting; the two ids are then looked up by name,
            // since the posts do not return them.
            jeda();
            post("merk", "tomb", "tambah", "nama", "MERK UJI");
            post("suplier", "tomb", "tambah", "nama", "SUPLIER UJI", "alamat", "Bandung", "telp", "022");
            merk = sql("SELECT idmerk FROM produk_merk WHERE nama='MERK UJI'");
            suplier = sql("SELECT idsuplier FROM suplier WHERE nama='SUPLIER UJI'");
        }
    }

    // a product with a stock batch of qty from a done purchase; returns the batch id
    static String stok(String idp, String plu, String qty) throws Exception {
        // For stok("PJ1", "831", "10"): product PJ1 with code 899000831, then purchase BPJ1
        // numbered NPJ1 with 10 units at 3.000, marked selesai, which turns it into the batch
        // whose id is returned.
        induk();
        post("produk", "tomb", "tambah-produk", "idp", idp, "kode", "899000" + plu, "plu", plu, "merk", merk,
                "nama", "Barang " + idp, "satuan", "pcs", "hargajual", "5.000", "qty", "1");
        jeda();
        post("pembelian", "tomb", "tambah-pembelian", "idt", "B" + idp, "nom", "N" + idp, "tgl", "12/18/2026", "spl", suplier);
        post("pembelian", "tomb", "tambah-pembelian-produk", "idt", "B" + idp, "idp", idp, "nmp", idp, "qty", qty,
                "hrb", "3.000", "jml", "3.000");
        post("pembelian", "tomb", "ganti-status-pembelian", "idt", "B" + idp, "tgl", "18/12/2026", "sts", "selesai");
        // Reads the first batch row of the product; each product made here has a single purchase
        // and so a single batch.
        return sql("SELECT idprodukstok FROM produk_stok WHERE produk='" + idp + "'");
    }

    // starts a sale from /penjualan and returns its id
    static String jualan() throws Exception {
        jeda();
        String page = post("penjualan");
        // (?s) lets .* cross line breaks, and the greedy leading .* lands on the last idj field.
        // If no idj field is found, the whole page comes back unchanged.
        return page.replaceAll("(?s).*name=\"idj\" value=\"([0-9]+)\".*", "$1");
    }

    static final String BERHASIL = "berhasil";
    static final String GAGAL = "gagal";
}
