/*
 * One selectable keyword with an id and a mutable checked flag. MultiSelectPopupWindows shows the
 * keyword as a checkbox and writes the box's state back through setChecked.
 */
package com.example.administrator.jarol;

public class Search {
    private String keyWord;
    private boolean checked;
    private String id;

    public Search(String keyWord, boolean checked, String id) {
        this.keyWord = keyWord;
        this.checked = checked;
        this.id = id;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getId() {
        return id;
    }
}
