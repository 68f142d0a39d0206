/*
 * Keeps form counters and id arrays across configuration changes; fields hold Java defaults, zero
 * and null, until reset sets enterIndex to 8 and prefixId to 1.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

public class FormViewModel extends ViewModel {

    public int uidIndex, enterIndex, maxUid;
    public long prefixId;
    public int[] allIds, progressIds, finishedIds, balanceIds, exitIds;

    @Override public void onCleared() { reset(); }

    public int[] getExitIds(){ return exitIds == null ? new int[0] : exitIds; }

    /**
     * One less than prefixId, floored at zero; with the reset default of 1 this gives 0.
     */
    public long getIdOffset() {
        // prefixId 5 gives 4, while 1, 0 or a negative value give 0.
        return prefixId > 1 ? prefixId - 1 : 0;
    }

    public void reset(){
        allIds = null;
        progressIds = null;
        finishedIds = null;
        balanceIds = null;
        exitIds = null;
        uidIndex = 0;
        enterIndex = 8;
        maxUid = 0;
        prefixId = 1;
    }

}
