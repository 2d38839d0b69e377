package MisaRix;

/**
 * A range of legal sizes in bits: min to max in steps of step (step 0 allows min only).
 */
public class ParamSpec {
    final int min;
    final int max;
    final int step;

    public ParamSpec(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public boolean allows(int bits) {
        if (step == 0) {
            return bits == min;
        }
        return bits >= min && bits <= max && (bits - min) % step == 0;
    }
}
