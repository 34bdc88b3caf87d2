/*
 * Draws a 3x3 dot grid and turns a drag across it into an ordered list of cells. Touch events add
 * each newly hit dot to pattern, and the boolean grid drawn marks the same cells, so both must
 * change together. Listener calls follow the touch: cleared and start on down, cell added for each
 * new dot, detected on lift with a non-empty pattern, cleared on cancel. onDraw paints the
 * pattern's links, the line to the finger and then the dots in the colour of the display mode.
 * Saved state stores the pattern as a digit string.
 */
package com.talletia.backup.activity.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern grid of the lock screens: the user draws a pattern by dragging across the
 * dots; the drawn cells go to the LockPatternListener when the finger lifts.
 */
public class LockPatternView extends View
{
    /** One dot of the grid. Each position has a single instance, so patterns compare with equals. */
    public static class Cell
    {
        /**
         * Built once for the class, so Cell.of always returns the same object for a position.
         */
        private static final Cell[][] CELLS = new Cell[3][3];
        static
        {
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 3; j++)
                {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column)
        {
            this.row = row;
            this.column = column;
        }

        public int getRow()
        {
            return row;
        }

        public int getColumn()
        {
            return column;
        }

        /**
         * Row and column must each be 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column)
        {
            return CELLS[row][column];
        }

        @Override
        public String toString()
        {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /** Keeps the drawn pattern, the display mode and the input state across a restart. */
    public static class SavedState extends BaseSavedState
    {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        final String pattern;
        final int displayMode;
        final boolean inputEnabled;

        /**
         * The pattern string, mode ordinal and input flag are written and read in this same order.
         */
        SavedState(Parcelable superState, String pattern, int displayMode, boolean inputEnabled)
        {
            super(superState);
            this.pattern = pattern;
            this.displayMode = displayMode;
            this.inputEnabled = inputEnabled;
        }

        SavedState(Parcel in)
        {
            super(in);
            pattern = in.readString();
            displayMode = in.readInt();
            inputEnabled = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeString(pattern);
            dest.writeInt(displayMode);
            dest.writeInt(inputEnabled ? 1 : 0);
        }
    }

    /**
     * Nine is the most a pattern can hold, since a dot is taken only once.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * Marks the cells in pattern by position, so taken dots are found without searching the list.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LockPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inProgress = false;
    /**
     * -1 means no finger down; onDraw skips the line to the finger then.
     */
    private float touchX = -1;
    private float touchY = -1;

    public LockPatternView(Context context)
    {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPatternListener(LockPatternListener onPatternListener)
    {
        listener = onPatternListener;
    }

    /** Shows the current pattern in the given mode; Wrong draws it in red. */
    public void setDisplayMode(DisplayMode mode)
    {
        displayMode = mode;
        invalidate();
    }

    /**
     * Also sets the mode back to Correct, so a Wrong display ends with the pattern.
     */
    public void clearPattern()
    {
        pattern.clear();
        for (boolean[] row : drawn)
        {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput()
    {
        inputEnabled = true;
    }

    public void disableInput()
    {
        inputEnabled = false;
    }

    /** The cells as digits 0-8 (row * 3 + column), in drawing order. */
    public static String patternToString(List<Cell> cells)
    {
        // A null list gives the empty string.
        if (cells == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(cells.size());
        for (Cell cell : cells)
        {
            // Each cell becomes one digit; (0,0),(1,1),(2,2) gives "048".
            sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }

    /** The reverse of patternToString. */
    public static List<Cell> stringToPattern(String string)
    {
        List<Cell> result = new ArrayList<Cell>();
        for (int i = 0; i < string.length(); i++)
        {
            // Each character is read back as a cell; '5' gives row 5/3 = 1 and column 5%3 = 2.
            int index = string.charAt(i) - '0';
            result.add(Cell.of(index / 3, index % 3));
        }
        return result;
    }

    private float cellSize()
    {
        // The grid is square, sized by the smaller inner side; a 600x900 view without padding gets
        // cells of 200.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column)
    {
        float grid = cellSize() * 3;
        // Any spare width is split evenly on both sides so the grid sits in the middle.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - grid) / 2;
        return left + cellSize() * (column + 0.5f);
    }

    private float centerY(int row)
    {
        float grid = cellSize() * 3;
        // With 600x900 and no padding the grid is 600 tall, top is (900-600)/2 = 150, and row 0's
        // centre is at 250.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - grid) / 2;
        return top + cellSize() * (row + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Without an exact height the view is made square, as tall as it is wide.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
        {
            height = width;
        }
        setMeasuredDimension(width, height);
    }

    /** The cell whose dot the point hits, or null. */
    private Cell hitCell(float x, float y)
    {
        // A hit must land within 0.35 of a cell of a dot's centre, 70 px for 200-px cells, so the
        // zones do not touch and at most one dot matches.
        float radius = cellSize() * 0.35f;
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                float dx = x - centerX(j);
                float dy = y - centerY(i);
                if (dx * dx + dy * dy <= radius * radius)
                {
                    return Cell.of(i, j);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell)
    {
        if (!pattern.isEmpty())
        {
            // A dot that the line passes straight over is taken in on the way.
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // A middle dot exists only when each step is 0 or 2: (0,0) to (0,2) takes in (0,1) and
            // (0,0) to (2,2) takes in (1,1), while (0,0) to (2,1) has a step of 1 and adds
            // nothing.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1)
            {
                Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                // A middle dot that is already in the pattern is not added twice.
                if (!drawn[middle.getRow()][middle.getColumn()])
                {
                    drawn[middle.getRow()][middle.getColumn()] = true;
                    pattern.add(middle);
                }
            }
        }
        drawn[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (listener != null)
        {
            // The listener gets the view's own list, which keeps changing as the drag goes on.
            listener.onPatternCellAdded(pattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false leaves the events unused while input is off or the view is disabled.
        if (!inputEnabled || !isEnabled())
        {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts from an empty pattern, in Correct mode.
                clearPattern();
                if (listener != null)
                {
                    listener.onPatternCleared();
                }
                inProgress = true;
                if (listener != null)
                {
                    listener.onPatternStart();
                }
                // fall through: the first dot may be under the finger
            case MotionEvent.ACTION_MOVE:
                if (inProgress)
                {
                    Cell cell = hitCell(x, y);
                    // A dot already in the pattern is passed over, so each one appears once.
                    if (cell != null && !drawn[cell.getRow()][cell.getColumn()])
                    {
                        addCell(cell);
                    }
                    // The last touch point is kept for the line drawn from the last dot to the
                    // finger.
                    touchX = x;
                    touchY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                touchX = -1;
                touchY = -1;
                // A lift with no dot hit reports nothing.
                if (!pattern.isEmpty() && listener != null)
                {
                    listener.onPatternDetected(pattern);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                // A cancelled gesture throws the pattern away instead of reporting it.
                clearPattern();
                if (listener != null)
                {
                    listener.onPatternCleared();
                }
                return true;
            default:
                // Other actions, including those with a pointer index in them, are not handled.
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float size = cellSize();
        // Wrong uses one colour and every other mode another; links and taken dots share it.
        int color = displayMode == DisplayMode.Wrong ? Color.rgb(0xD3, 0x2F, 0x2F) : Color.rgb(0x19, 0x76, 0xD2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size * 0.06f);
        paint.setColor(color);
        // Links are drawn before the dots so the dots sit on top of the lines.
        for (int i = 1; i < pattern.size(); i++)
        {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), paint);
        }
        // The line to the finger is shown only during a drag, from the last dot taken.
        if (inProgress && !pattern.isEmpty() && touchX >= 0)
        {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, paint);
        }
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                float cx = centerX(j);
                float cy = centerY(i);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(size * 0.03f);
                paint.setColor(drawn[i][j] ? color : Color.GRAY);
                canvas.drawCircle(cx, cy, size * 0.3f, paint);
                paint.setStyle(Paint.Style.FILL);
                // A taken dot gets a larger filled centre, 0.12 instead of 0.08 of a cell.
                canvas.drawCircle(cx, cy, size * (drawn[i][j] ? 0.12f : 0.08f), paint);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        // The mode is kept as its ordinal, so the order of DisplayMode values must stay the same
        // between save and restore.
        return new SavedState(super.onSaveInstanceState(), patternToString(pattern), displayMode.ordinal(), inputEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The pattern is rebuilt from an empty grid; cells go straight into pattern and drawn, so
        // the listener is not called.
        clearPattern();
        for (Cell cell : stringToPattern(ss.pattern))
        {
            drawn[cell.getRow()][cell.getColumn()] = true;
            pattern.add(cell);
        }
        // The stored ordinal picks the mode from the current DisplayMode values.
        displayMode = DisplayMode.values()[ss.displayMode];
        inputEnabled = ss.inputEnabled;
    }
}
