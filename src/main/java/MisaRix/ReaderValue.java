package MisaRix;

/**
 * Base of values made from a reader. TextValue uses only this constructor.
 */
abstract class pdc {
	pdc(nb rdr) throws Exception {
	}
}
