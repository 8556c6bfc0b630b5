/*
 * Runs the licence page against a local HTTP server that answers every call with a refusal. The
 * server records each request body, so the tests can check what the application sent. Setup starts
 * the server and points the licence API and public-address system properties at it before any test
 * runs.
 */
package obtatia.xposr;

import static obtatia.xposr.Uji.BERHASIL;
import static obtatia.xposr.Uji.DB;
import static obtatia.xposr.Uji.get;
import static obtatia.xposr.Uji.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import obtatia.db.connDb;

public class LicenseTest {
    /**
     * Bound to port 0, so the system picks a free port that is read back for the URLs.
     */
    static HttpServer server;
    /**
     * Filled by the server thread; the tests read only its last entry.
     */
    static List<String> diterima = new ArrayList<>();

    // a licence server that refuses, as the stand-in does, and keeps what it is sent
    @BeforeClass
    public static void mulai() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            diterima.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only the /ip path returns a bare address, which becomes the machine's public
            // address. Every other path gets the refusal JSON.
            byte[] b = (ex.getRequestURI().getPath().equals("/ip") ? "127.0.0.9" : "{\"status\":\"ditolak\"}").getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("xposr.apiurl", url + "/api/index.jsp");
        System.setProperty("xposr.ipurl", url + "/ip");
    }

    @AfterClass
    public static void selesai() {
        server.stop(0);
    }

    @Test
    public void registerReportsTheActiveStoreToTheLicenceServer() throws Exception {
        Uji.servlet();
        new connDb().updateData(DB, "UPDATE toko SET status='lama' WHERE status='aktif'");
        // Cleared so that the last body received belongs to this registration.
        diterima.clear();
        assertTrue(post("license", "asn", "LU1", "app", "xposr", "nama", "Toko Lisensi", "alamat", "Kota Uji", "telp", "0812")
                .contains(BERHASIL));
        String data = diterima.get(diterima.size() - 1);
        // idre is the asn followed by exactly twelve digits, and the store name is sent as both
        // nama and toko.
        assertTrue(data, data.matches("ids=xposr&idre=LU1[0-9]{12}&nama=Toko Lisensi&kota=Kota Uji&toko=Toko Lisensi&.*"));
        // ipp is the address served at /ip, and remoteaddr is the local address of the test
        // request.
        assertTrue(data, data.contains("&uname=AppStudio&") && data.contains("&ipp=127.0.0.9&remoteaddr=127.0.0.1"));
        String page = get("license");
        assertTrue(page.contains("<td>LU1</td><td>Toko Lisensi</td><td>xposr</td>"));
    }

    @Test
    public void refusedLookupGivesTheIdWithEmptyFields() throws Exception {
        // A refused lookup still shows the requested id, with every other cell empty.
        assertTrue(get("license", "idr", "LX9").contains("<tr><td>LX9</td><td></td><td></td><td></td><td></td></tr>"));
        // Only the id is sent for a lookup, besides the ids=xposr pair.
        assertEquals("idr=LX9", diterima.get(diterima.size() - 1).replace("ids=xposr&", ""));
    }
}
