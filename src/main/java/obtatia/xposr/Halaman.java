/*
 * Serves every page of the context from one servlet, keyed by the request path with its slashes
 * removed. init fixes the database and user once for all requests and installs the database before
 * any request is served. POST passes the request to the page's class, and both GET and POST end in
 * tampil. tampil either streams an invoice PDF or writes links, the action's message, the page's
 * tables (through isi and tabel) and a form built from FORM.
 */
package obtatia.xposr;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import obtatia.xposr.db.Update;
import obtatia.xposr.master.Cust;
import obtatia.xposr.master.Merk;
import obtatia.xposr.master.Produk;
import obtatia.xposr.master.Suplier;
import obtatia.xposr.master.Toko;
import obtatia.xposr.trans.Pembelian;
import obtatia.xposr.trans.Penjualan;

/**
 * The start: installs the database when it starts and serves every page of the context. GET
 * /page shows the page's rows and a form for its actions; POST /page runs the action through the
 * page's doPost and shows its message above the page. The system properties xposr.dbname
 * (default xposr25) and xposr.namauser (default AppStudio, a profil nama) are its settings.
 */
public class Halaman extends HttpServlet {
    /**
     * Set once in init and read by every request after that.
     */
    String dbname = "";
    String namauser = "";

    // the request parameters that each page's doPost reads
    static final Map<String, String[]> FORM = Map.of(
            "toko", new String[] { "tomb", "idt", "nama", "alamat", "telp", "nama1" },
            "cust", new String[] { "tomb", "idc", "nama", "almt", "telp" },
            "merk", new String[] { "tomb", "idt", "nama" },
            "suplier", new String[] { "tomb", "idt", "nama", "alamat", "telp" },
            "produk", new String[] { "tomb", "idp", "kode", "plu", "merk", "nama", "satuan", "hargajual", "qty",
                    "hargajualqty", "idprodukstok" },
            "pembelian", new String[] { "tomb", "idt", "nom", "tgl", "spl", "sts", "idtp", "idp", "nmp", "qty", "hrb",
                    "jml" },
            "penjualan", new String[] { "idj", "tomb", "tombid", "tombcust", "nom", "tgl", "nama", "jml", "barcode",
                    "sidp", "idp", "idjp", "qty0", "qty", "hrg", "nil", "bayar", "sisa", "sts", "almt", "telp",
                    "idprodukstok" },
            "acc", new String[] { "tomb", "idt", "akn", "tgl", "ket", "jml", "ktgrakn" },
            "license", new String[] { "asn", "app", "nama", "alamat", "telp" });

    /**
     * Lets tabel wrap any data call, so a failing call is caught in one place.
     */
    interface Isi {
        Object ambil() throws Exception;
    }

    /**
     * If install fails, the servlet does not start, so no page is ever served against a
     * half-installed database.
     */
    @Override
    public void init() throws ServletException {
        dbname = System.getProperty("xposr.dbname", "xposr25");
        namauser = System.getProperty("xposr.namauser", "AppStudio");
        try {
            new Update().install(dbname);
        } catch (SQLException | ClassNotFoundException e) {
            throw new ServletException(e);
        }
    }

    /**
     * Every slash is dropped, e.g. "/toko" gives "toko" and "/a/b" gives "ab"; with no path info
     * the result is "", the index page.
     */
    String halaman(HttpServletRequest request) {
        String path = request.getPathInfo();
        return path == null ? "" : path.replace("/", "");
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // A GET shows no message, and the sale id comes from the query string.
        tampil(request, response, "", request.getParameter("idj"));
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String hal = halaman(request);
        String hsl = "";
        String idj = request.getParameter("idj");
        try {
            switch (hal) {
                case "toko": hsl = new Toko().doPost(request, dbname, namauser); break;
                case "cust": hsl = new Cust().doPost(request, dbname, namauser); break;
                case "merk": hsl = new Merk().doPost(request, dbname, namauser); break;
                case "suplier": hsl = new Suplier().doPost(request, dbname, namauser); break;
                case "produk": hsl = new Produk().doPost(request, dbname, namauser); break;
                case "pembelian": hsl = new Pembelian().doPost(request, dbname, namauser); break;
                case "acc": hsl = new Acc().doPost(request, dbname, namauser); break;
                // With no idj, a new sale is started instead of running an action: its id is made,
                // its first row is added, and that id is carried into tampil so the form keeps it.
                case "penjualan":
                    Penjualan pj = new Penjualan();
                    if (idj == null || idj.isEmpty()) {
                        idj = pj.id(dbname);
                        pj.addFirst(dbname, idj, namauser);
                    } else {
                        // Its doPost picks the action by which fields are sent: with the scan field
                        // (sidp or barcode) filled the form goes as it was sent, and otherwise an
                        // empty field of the form counts as not sent.
                        String scan = Objects.toString(request.getParameter("sidp"), "") + Objects.toString(request.getParameter("barcode"), "");
                        // The wrapper returns null for every empty parameter, not just for the
                        // scan fields.
                        hsl = pj.doPost(!scan.isEmpty() ? request : new HttpServletRequestWrapper(request) {
                            @Override
                            public String getParameter(String name) {
                                String v = super.getParameter(name);
                                return v == null || v.isEmpty() ? null : v;
                            }
                        }, dbname, namauser);
                    }
                    break;
                // RepSer runs after doPost, with the same request.
                case "license":
                    License lic = new License();
                    hsl = lic.doPost(request, dbname, namauser);
                    lic.RepSer(request, dbname, namauser);
                    break;
                // An unknown page gets 404 before anything is written, and no history or message.
                default:
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
            }
        } catch (SQLException | ClassNotFoundException e) {
            // Database errors end the request as a servlet error rather than a failure message.
            throw new ServletException(e);
        }
        // idj may be the id made above, so the next form posts to that sale.
        tampil(request, response, hsl, idj);
    }

    void tampil(HttpServletRequest request, HttpServletResponse response, String hsl, String idj)
            throws ServletException, IOException {
        String hal = halaman(request);
        // "invoice58" gets the narrow layout; any other page name starting with "invoice" gets
        // PdfInvoice. Both write the response themselves, so no HTML follows.
        if (hal.startsWith("invoice")) {
            try {
                if (hal.equals("invoice58")) {
                    new Pdf().PdfInvoice58(response, dbname, request.getParameter("ver"), idj);
                } else {
                    new Pdf().PdfInvoice(response, dbname, request.getParameter("ver"), idj);
                }
            } catch (SQLException | ClassNotFoundException e) {
                throw new ServletException(e);
            }
            return;
        }
        // The empty page is allowed: it shows only the links, because isi does nothing for it and
        // it has no FORM entry.
        if (!hal.isEmpty() && !FORM.containsKey(hal)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The content type is set before getWriter so the writer uses UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html><head><title>xposr " + hal + "</title></head><body><p>");
        for (String h : new String[] { "toko", "cust", "merk", "suplier", "produk", "pembelian", "penjualan", "acc", "license" }) {
            out.println("<a href=\"" + request.getContextPath() + "/" + h + "\">" + h + "</a>");
        }
        // hsl is written unescaped, so it may carry markup such as an alert div.
        out.println("</p><h1>" + hal + "</h1>" + (hsl == null ? "" : hsl));
        isi(out, request, hal, idj);
        if (FORM.containsKey(hal)) {
            out.println("<form method=\"post\">");
            for (String f : FORM.get(hal)) {
                // The idj field takes the argument and not the parameter, so a sale id made in
                // doPost reaches the form. Every other field echoes the sent value.
                String v = f.equals("idj") ? idj : request.getParameter(f);
                out.println("<p>" + f + " <input type=\"text\" name=\"" + f + "\" value=\"" + esc(v) + "\"></p>");
            }
            out.println("<p><input type=\"submit\"></p></form>");
        }
        out.println("</body></html>");
    }

    void isi(PrintWriter out, HttpServletRequest request, String hal, String idj) {
        switch (hal) {
            // Each table is its own tabel call, so one failing query shows "-" and the tables
            // after it still appear.
            case "toko":
                tabel(out, () -> new Toko().detail(dbname));
                break;
            case "cust":
                // The detail table is shown only when an id is given; the list is always shown,
                // and its filter parameter may be null.
                if (request.getParameter("idc") != null) {
                    tabel(out, () -> new Cust().detail(dbname, request.getParameter("idc")));
                }
                tabel(out, () -> new Cust().list_cari(dbname, request.getParameter("cari")));
                break;
            case "merk":
                if (request.getParameter("idm") != null) {
                    tabel(out, () -> new Merk().detail(dbname, request.getParameter("idm")));
                }
                tabel(out, () -> new Merk().list(dbname, request.getParameter("del")));
                break;
            case "suplier":
                if (request.getParameter("ids") != null) {
                    tabel(out, () -> new Suplier().detail(dbname, request.getParameter("ids")));
                }
                tabel(out, () -> new Suplier().list(dbname, request.getParameter("del")));
                break;
            case "produk":
                String idp = request.getParameter("idp");
                if (idp != null) {
                    tabel(out, () -> new Produk().detail(dbname, idp));
                    tabel(out, () -> new Produk().listStok(dbname, idp));
                    tabel(out, () -> new Produk().gfxBeli(dbname, idp));
                }
                // del takes precedence over all, and the plain list is the fallback.
                if (request.getParameter("del") != null) {
                    tabel(out, () -> new Produk().listdel(dbname));
                } else if (request.getParameter("all") != null) {
                    tabel(out, () -> new Produk().listAll(dbname));
                } else {
                    tabel(out, () -> new Produk().list(dbname, request.getParameter("cari")));
                }
                tabel(out, () -> new Produk().satuan());
                break;
            case "pembelian":
                String idt = request.getParameter("idt");
                if (idt != null) {
                    tabel(out, () -> new Pembelian().detail(dbname, idt));
                    tabel(out, () -> new Pembelian().list_item(dbname, idt));
                }
                tabel(out, () -> new Pembelian().list(dbname, request.getParameter("th"), request.getParameter("bl")));
                break;
            case "penjualan":
                if (idj != null) {
                    tabel(out, () -> new Penjualan().detail(dbname, idj));
                    tabel(out, () -> new Penjualan().listItem(dbname, idj));
                }
                tabel(out, () -> new Penjualan().list(dbname, request.getParameter("th"), request.getParameter("bl")));
                break;
            case "acc":
                tabel(out, () -> new Acc().listJournal());
                break;
            case "license":
                License lic = new License();
                tabel(out, () -> lic.LicenseSQL(dbname));
                // A single row with two cells, the licence name and version.
                tabel(out, () -> new String[] { lic.LNama(dbname), lic.LVer(dbname) });
                if (request.getParameter("idr") != null) {
                    tabel(out, () -> lic.LReg(request.getParameter("idr")));
                }
                break;
            default:
        }
    }

    // a table of the rows that isi gives, or "-" when it fails; empty rows are left out
    void tabel(PrintWriter out, Isi isi) {
        Object o;
        try {
            o = isi.ambil();
        } catch (Exception e) {
            out.println("<p>-</p>");
            return;
        }
        // A single String[] is treated as a one-row table.
        String[][] rows = o instanceof String[][] ? (String[][]) o : new String[][] { (String[]) o };
        out.println("<table border=\"1\">");
        for (String[] r : rows) {
            // A row is dropped only when it is null or every cell is null. A row with some null
            // cells is kept, and those cells show empty, e.g. an id followed by four empty cells.
            if (r != null && !Arrays.stream(r).allMatch(Objects::isNull)) {
                out.print("<tr>");
                for (String v : r) {
                    out.print("<td>" + esc(v) + "</td>");
                }
                out.println("</tr>");
            }
        }
        out.println("</table>");
    }

    /**
     * & is replaced first so the & of the entities added after it is not escaped again; null gives
     * "", so a missing parameter shows an empty input.
     */
    String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
