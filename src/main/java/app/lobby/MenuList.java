/*
 * One titled column of the menu: rows of one or more text fields, the first of which is shown.
 */
package app.lobby;

import java.util.Vector;

public class MenuList {

    private String title;
    private Vector rows = new Vector();

    public MenuList(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int size() {
        return rows.size();
    }

    public void addItem(String item) {
        addRow(new String[]{item});
    }

    public void addRow(String[] row) {
        rows.addElement(row);
    }

    /**
     * Returns null when the index is out of range.
     */
    public String[] getItems(int index) {
        if (index < 0 || index >= rows.size()) {
            return null;
        }
        return (String[]) rows.elementAt(index);
    }

    /**
     * Returns the row's first field, or "" out of range, since drawList reads past the end.
     */
    public String get(int index) {
        String[] row = getItems(index);
        return row == null ? "" : row[0];
    }
}
