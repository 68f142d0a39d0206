package app.viewmodel;

import c.o.a0;

public class FormViewModel extends a0 {

    public int index, pageSize, page;
    public long total;
    public int[] frequencies, weights, counts, offsets, values;

    @Override public void a() { reset(); }

    public int[] getValues(){ return values == null ? new int[0] : values; }

    /**
     * One less than total, floored at zero; with the reset default of 1 this gives 0.
     */
    public long getRemaining() {
        return total > 1 ? total - 1 : 0;
    }

    public void reset(){
        frequencies = null;
        weights = null;
        counts = null;
        offsets = null;
        values = null;
        index = 0;
        pageSize = 8;
        page = 0;
        total = 1;
    }

}
