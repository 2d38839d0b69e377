package MisaRix;

/**
 * A derived table, one built from the tables it reads.
 */
public class DerivedTable extends StatementTable {
}
