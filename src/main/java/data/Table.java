package data;

/** Rows of two cells each, stored flat: row r holds cells 2r and 2r + 1. */
public final class Table {
    public Object[] cells;
    public int size;

    public Table(Object[] cells, int size) {
        this.cells = cells;
        this.size = size;
    }

    // The row at position has been read: it leaves the table and the rows after it move up.
    public void markRead(int position) {
        System.arraycopy(cells, (position + 1) * 2, cells, position * 2, (size - position - 1) * 2);
        size--;
        cells[size * 2] = null;
        cells[size * 2 + 1] = null;
    }
}
