/*
 * Holds a list of choices across configuration changes and derives the labels of the checked ones.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import app.model.Choice;

import java.util.ArrayList;

public class ChoiceViewModel extends ViewModel {

    public ArrayList<Choice> selectedItems;

    @Override public void onCleared() {
        selectedItems = null;
    }

    public ArrayList<Choice> getSelectedItems() {
        // The empty fallback is a new list on each call and is not stored, so adding to it leaves
        // selectedItems unchanged.
        return selectedItems != null && selectedItems.size() > 0 ? selectedItems : new ArrayList<>(0);
    }

    public ArrayList<String> getSelectedNames() {
        ArrayList<String> selectedNames = new ArrayList<>();
        if(selectedItems != null && selectedItems.size() > 0) {
        for(Choice choice : selectedItems){
            if(choice.checked) selectedNames.add(choice.label);
        }
        }
        return selectedNames;
    }

}
