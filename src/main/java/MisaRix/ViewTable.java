package MisaRix;

/**
 * A view over the tables it reads.
 */
public class ViewTable extends StatementTable {
}
