// Stand-in for the AStickyHeader sectioned grid adapter: wraps an adapter and puts a header
// cell before each section, padding rows with invisible cells so every section starts a new row.
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Sectioned grid adapter. Cells are headers, padding or the wrapped adapter's items; only item
 * cells are enabled. A padding cell is an invisible copy of the cell before it, so it keeps the
 * height of its row and the grid starts the next row below it.
 */
public class SimpleSectionedGridAdapter extends BaseAdapter {

    /** A section: its title is shown before the wrapped item at firstPosition. */
    public static class Section {
        final int firstPosition;
        final CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private static final int CELL_EMPTY = -1;
    private static final int CELL_HEADER = -2;

    private final BaseAdapter baseAdapter;
    private final int sectionResourceId;
    private final int headerTextViewResId;
    private final LayoutInflater inflater;
    private GridView gridView;
    private Section[] sections = new Section[0];
    /** For each cell: the wrapped position, CELL_EMPTY, or CELL_HEADER. */
    private final List<Integer> cells = new ArrayList<Integer>();
    /** For each header cell: its section title (null for other cells). */
    private final List<CharSequence> cellTitles = new ArrayList<CharSequence>();

    /**
     * @param sectionResourceId layout inflated for each header
     * @param headerLayoutResId id of the header's container view (not needed here)
     * @param headerTextViewResId id of the TextView that gets the section title
     */
    public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter,
            int sectionResourceId, int headerLayoutResId, int headerTextViewResId) {
        this.baseAdapter = baseAdapter;
        this.sectionResourceId = sectionResourceId;
        this.headerTextViewResId = headerTextViewResId;
        this.inflater = LayoutInflater.from(context);
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildCells();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildCells();
                notifyDataSetInvalidated();
            }
        });
        buildCells();
    }

    /** The grid whose column count lays out the rows. */
    public void setGridView(GridView gridView) {
        this.gridView = gridView;
        buildCells();
        notifyDataSetChanged();
    }

    public void setSections(Section[] sections) {
        Section[] copy = sections == null ? new Section[0] : sections.clone();
        Arrays.sort(copy, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return a.firstPosition < b.firstPosition ? -1
                        : (a.firstPosition == b.firstPosition ? 0 : 1);
            }
        });
        this.sections = copy;
        buildCells();
        notifyDataSetChanged();
    }

    /**
     * The grid's column count: the measured one once the grid has been laid out, before that the
     * number the layout requested (android:numColumns). Less than 1 counts as 1.
     */
    private int columns() {
        if (gridView == null) {
            return 1;
        }
        int n = gridView.getNumColumns();
        if (n < 1) {
            n = requestedColumns(gridView);
        }
        return n < 1 ? 1 : n;
    }

    /** The platform keeps the requested count in a field with no public getter. */
    private static int requestedColumns(GridView grid) {
        try {
            Field field = GridView.class.getDeclaredField("mRequestedNumColumns");
            field.setAccessible(true);
            return field.getInt(grid);
        } catch (Exception e) {
            return 1;
        }
    }

    private void buildCells() {
        cells.clear();
        cellTitles.clear();
        int columns = columns();
        int count = baseAdapter.getCount();
        int next = 0;
        for (Section section : sections) {
            if (section.firstPosition > count) {
                break;
            }
            next = addItems(next, Math.max(next, section.firstPosition), columns);
            addCell(CELL_HEADER, section.title);
            padRow(columns);
        }
        addItems(next, count, columns);
    }

    /** Adds wrapped items from..to-1, then pads the row; returns the next wrapped position. */
    private int addItems(int from, int to, int columns) {
        for (int i = from; i < to; i++) {
            addCell(i, null);
        }
        padRow(columns);
        return Math.max(from, to);
    }

    private void padRow(int columns) {
        while (cells.size() % columns != 0) {
            addCell(CELL_EMPTY, null);
        }
    }

    private void addCell(int value, CharSequence title) {
        cells.add(value);
        cellTitles.add(title);
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        int wrapped = cells.get(position);
        return wrapped >= 0 ? baseAdapter.getItem(wrapped) : null;
    }

    @Override
    public long getItemId(int position) {
        int wrapped = cells.get(position);
        return wrapped >= 0 ? baseAdapter.getItemId(wrapped) : wrapped;
    }

    @Override
    public boolean hasStableIds() {
        return baseAdapter.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int wrapped = cells.get(position);
        return wrapped >= 0 && baseAdapter.isEnabled(wrapped);
    }

    @Override
    public int getViewTypeCount() {
        return baseAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int wrapped = cells.get(position);
        if (wrapped == CELL_HEADER) {
            return baseAdapter.getViewTypeCount();
        }
        if (wrapped == CELL_EMPTY) {
            return getItemViewType(position - 1);
        }
        return baseAdapter.getItemViewType(wrapped);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int wrapped = cells.get(position);
        if (wrapped == CELL_EMPTY) {
            View padding = getView(position - 1, convertView, parent);
            padding.setVisibility(View.INVISIBLE);
            return padding;
        }
        View cell;
        if (wrapped >= 0) {
            cell = baseAdapter.getView(wrapped, convertView, parent);
        } else {
            cell = convertView != null ? convertView
                    : inflater.inflate(sectionResourceId, parent, false);
            View text = cell.findViewById(headerTextViewResId);
            if (text instanceof TextView) {
                ((TextView) text).setText(cellTitles.get(position));
            }
        }
        cell.setVisibility(View.VISIBLE);
        return cell;
    }
}
