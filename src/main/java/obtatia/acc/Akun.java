package obtatia.acc;

/**
 * The chart of accounts. Acc keeps one; the account names are in Acc.namaJournal.
 */
public class Akun {
}
