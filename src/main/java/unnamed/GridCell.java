package unnamed;

public final class GridCell extends Event {
    public int column;
    public int row;

    public GridCell(int column, int row) {
        this.column = column;
        this.row = row;
    }
}
