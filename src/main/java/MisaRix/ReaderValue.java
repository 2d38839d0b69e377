package MisaRix;

/**
 * Base of values made from a reader. TextValue uses only this constructor.
 */
abstract class ReaderValue {
	ReaderValue(ValueReader rdr) throws Exception {
	}
}
