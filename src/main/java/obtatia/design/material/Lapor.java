package obtatia.design.material;

/**
 * The message that a page shows after an action.
 */
public class Lapor {

    public String ilapor(int x) {
        if (x > 0) {
            return "<div class=\"alert alert-success\">Data berhasil disimpan</div>";
        }
        return "<div class=\"alert alert-danger\">Data gagal disimpan</div>";
    }
}
