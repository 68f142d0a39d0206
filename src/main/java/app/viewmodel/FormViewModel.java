package app.viewmodel;

import androidx.lifecycle.ViewModel;

public class FormViewModel extends ViewModel {

    public int index, pageSize, page;
    public long total;
    public int[] allIds, progressIds, finishedIds, balanceIds, exitIds;

    @Override public void onCleared() { reset(); }

    public int[] getExitIds(){ return exitIds == null ? new int[0] : exitIds; }

    /**
     * One less than total, floored at zero; with the reset default of 1 this gives 0.
     */
    public long getRemaining() {
        return total > 1 ? total - 1 : 0;
    }

    public void reset(){
        allIds = null;
        progressIds = null;
        finishedIds = null;
        balanceIds = null;
        exitIds = null;
        index = 0;
        pageSize = 8;
        page = 0;
        total = 1;
    }

}
