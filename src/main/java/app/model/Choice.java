/*
 * Plain holder for one selectable entry: its label, value and checked state.
 */
package app.model;

public class Choice {

    public boolean
            checked;

    public String
            label, value;

}
