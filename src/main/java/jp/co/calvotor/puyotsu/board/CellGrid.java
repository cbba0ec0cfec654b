package jp.co.calvotor.puyotsu.board;

/**
 * Grid of 16 rows by 8 columns of cell nodes, each linked to its
 * neighbours, plus a 72-entry array and a counter.
 */
public final class CellGrid {
    public Cell[] cells;
    public int[] sequence;
    public int count;

    public CellGrid() {
        sequence = new int[72];
        cells = new Cell[128];

        // Cells are stored row by row, 8 per row, at row * 8 + col; row 2, column 5 is index 21.
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 8; col++) {
                cells[(row << 3) + col] = new Cell();
                cells[(row << 3) + col].index = (row << 3) + col;
                // Rows are mirrored against the board: row 0 is the floor, columns 0 and 7 walls.
                if (row == 0 || col == 0 || col == 7) cells[(row << 3) + col].setColor(7);
            }
        }

        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 8; col++) {
                // Neighbours off the grid are null. link takes them in the order up, down, right,
                // left.
                CellNode up = row > 0 ? cells[((row - 1) << 3) + col] : null;
                CellNode down = row < 15 ? cells[((row + 1) << 3) + col] : null;
                CellNode left = col > 0 ? cells[(col - 1) + (row << 3)] : null;
                CellNode right = col < 7 ? cells[(col + 1) + (row << 3)] : null;
                cells[(row << 3) + col].link(up, down, right, left);
            }
        }
    }
}
