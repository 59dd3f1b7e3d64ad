/* Stand-in for the operator panel's custom table widget (not available): a JFace TableViewer in a Composite
 * whose columns (CustomTableColumn) supply each cell's text, image and colours, sort the rows, can be hidden,
 * reordered, resized and fitted to the width, and pass clicks, drags and drops on to their adapters. */
package com.evleren.operatorpanel.customtable;

import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnReorderAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDragAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDropAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableSelectionAdapter;
import com.evleren.operatorpanel.customtable.columns.CustomTableButton;
import com.evleren.operatorpanel.customtable.columns.CustomTableButtonColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableImageColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableImageTextColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CustomTable extends Composite
{

    private static final int FONT_SIZE_LOWER_LIMIT = 6;

    private static final int FONT_SIZE_UPPER_LIMIT = 30;

    private static final int FILLER_WIDTH = 8;

    /** Space before an image or a text in a cell (the plug-in passes 5 as the columns' margins). */
    private static final int MARGIN = 5;

    private final TableViewer viewer;

    private final Table table;

    /** In creation order, which is the index order of the table's TableColumns (the filler column comes after
     * them). */
    private CustomTableColumn[] columns = new CustomTableColumn[0];

    /** Each column's own width: the initial one or the last one the user gave it. Fitting the columns to the
     * table's width shares that width out in proportion to these. */
    private final Map<CustomTableColumn, Integer> widths = new HashMap<>();

    private final Set<CustomTableColumn> hidden = new HashSet<>();

    private int[] columnOrder = new int[0];

    private final List<CustomTableSelectionAdapter> selectionAdapters = new ArrayList<>();

    private final List<CustomTableColumnReorderAdapter> reorderAdapters = new ArrayList<>();

    private CustomTableColumn sortingColumn;

    private boolean reverseSort;

    private Color alternatingRowColor;

    private Color highlightColor;

    private boolean selectionEnabled = true;

    private boolean fitColumns;

    private Font font;

    private int fontSize;

    private int rowHeight;

    /** The button cell under the pointer, and the one the mouse was pressed on. */
    private Cell hovered;

    private Cell pressed;

    private Shell toolTipShell;

    private Cell toolTipCell;

    private Object dragObject;

    private ByteArrayTransfer dragTransfer;

    /** A cell under the pointer: its row item, column index and the button there (or null). */
    private record Cell(TableItem item, int index, CustomTableButton button)
    {

        Object row()
        {
            return item.getData();
        }

    }

    public CustomTable(Composite parent, int style, int tableStyle, IStructuredContentProvider contentProvider)
    {
        super(parent, style);
        setLayout(new FillLayout());
        viewer = new TableViewer(this, tableStyle);
        viewer.setContentProvider(contentProvider);
        viewer.setComparator(new ViewerComparator()
        {
            public int compare(Viewer v, Object e1, Object e2)
            {
                return sortingColumn == null ? 0 : sortingColumn.compareObjectOnSort(e1, e2, reverseSort);
            }
        });
        table = viewer.getTable();
        fontSize = table.getFont().getFontData()[0].getHeight();
        rowHeight = table.getItemHeight();
        table.addListener(SWT.MeasureItem, event -> event.height = rowHeight);
        table.addListener(SWT.EraseItem, this::eraseItem);
        table.addListener(SWT.PaintItem, this::paintItem);
        table.addListener(SWT.Selection, event ->
        {
            if ( selectionEnabled )
            {
                viewer.refresh();
            }
            else
            {
                table.deselectAll();
            }
        });
        table.addListener(SWT.Resize, event -> fitColumns());
        table.addListener(SWT.MouseDown, event -> mouseDown(event, false));
        table.addListener(SWT.MouseDoubleClick, event -> mouseDown(event, true));
        table.addListener(SWT.MouseUp, this::mouseUp);
        table.addListener(SWT.MouseMove, event -> mouseMove(cellAt(event.x, event.y)));
        table.addListener(SWT.MouseExit, event -> mouseMove(null));
        table.addListener(SWT.MouseHover, this::mouseHover);
        addListener(SWT.Dispose, event ->
        {
            closeToolTipShell();
            if ( font != null )
            {
                font.dispose();
            }
        });
    }

    public TableViewer getViewer()
    {
        return viewer;
    }

    public void setInput(Object input)
    {
        viewer.setInput(input);
    }

    public void refresh()
    {
        viewer.refresh();
    }

    public void refreshItem(Object element)
    {
        viewer.update(element, null);
    }

    /** Creates the table's columns in the given order. */
    public void setColumns(CustomTableColumn[] columns)
    {
        for ( TableColumn column : table.getColumns() )
        {
            column.dispose();
        }
        widths.clear();
        hidden.clear();
        this.columns = columns;
        for ( CustomTableColumn column : columns )
        {
            TableColumn tableColumn = column.createColumn(table);
            widths.put(column, tableColumn.getWidth());
            tableColumn.addListener(SWT.Resize, event ->
            {
                if ( tableColumn.getResizable() )
                {
                    widths.put(column, tableColumn.getWidth());
                }
            });
            tableColumn.addListener(SWT.Move, event -> columnMoved());
            new TableViewerColumn(viewer, tableColumn).setLabelProvider(new CellProvider(column));
        }
        // GTK widens the last column to the table's width; an empty last column takes that in place of the
        // plug-in's columns, so that their widths stay as set.
        TableViewerColumn filler = new TableViewerColumn(viewer, SWT.NONE);
        filler.getColumn().setWidth(FILLER_WIDTH);
        filler.getColumn().setResizable(false);
        filler.setLabelProvider(new CellProvider(null));
        columnOrder = table.getColumnOrder();
        fitColumns();
    }

    /** The columns in their display order. */
    public CustomTableColumn[] getColumns()
    {
        return Arrays.stream(table.getColumnOrder()).filter(i -> i < columns.length).mapToObj(i -> columns[i])
                .toArray(CustomTableColumn[]::new);
    }

    /** Shows a hidden column again at its width from before. */
    public void showColumn(CustomTableColumn column)
    {
        if ( hidden.remove(column) )
        {
            TableColumn tableColumn = tableColumn(column);
            tableColumn.setWidth(widths.get(column));
            tableColumn.setResizable(true);
            fitColumns();
        }
    }

    /** Hides a column: width 0 and not resizable. */
    public void hideColumn(CustomTableColumn column)
    {
        if ( hidden.add(column) )
        {
            TableColumn tableColumn = tableColumn(column);
            tableColumn.setResizable(false);
            tableColumn.setWidth(0);
            fitColumns();
        }
    }

    public boolean isColumnVisible(CustomTableColumn column)
    {
        return !hidden.contains(column);
    }

    /** Gives the visible columns equal widths, keeping their total width; they count as the user's widths. */
    public void normalizeColumns()
    {
        List<CustomTableColumn> visible = visibleColumns();
        int total = visible.stream().mapToInt(column -> tableColumn(column).getWidth()).sum();
        int[] shares = shares(total, visible.stream().mapToInt(column -> 1).toArray());
        for ( int i = 0; i < shares.length; i++ )
        {
            widths.put(visible.get(i), shares[i]);
            tableColumn(visible.get(i)).setWidth(shares[i]);
        }
    }

    /** column null = unsorted (the content provider's order). */
    public void setSortingColumn(CustomTableColumn column)
    {
        sortingColumn = column;
        sort();
    }

    public CustomTableColumn getSortingColumn()
    {
        return sortingColumn;
    }

    public void setReverseSort(boolean reverse)
    {
        reverseSort = reverse;
        sort();
    }

    public boolean isSortReversed()
    {
        return reverseSort;
    }

    public void setHeaderVisible(boolean visible)
    {
        table.setHeaderVisible(visible);
    }

    public boolean isHeaderVisible()
    {
        return table.getHeaderVisible();
    }

    public void setLinesVisible(boolean visible)
    {
        table.setLinesVisible(visible);
    }

    public boolean areLinesVisible()
    {
        return table.getLinesVisible();
    }

    /** The background of every second row; null = off. */
    public void setAlternatingRowColor(Color color)
    {
        alternatingRowColor = color;
        viewer.refresh();
    }

    public Color getAlternatingRowColor()
    {
        return alternatingRowColor;
    }

    /** When enabled, the visible columns are stretched to fill the table's width whenever it changes; when
     * disabled, they get back their own widths. */
    public void setFitColumnsEnabled(boolean enabled)
    {
        fitColumns = enabled;
        for ( CustomTableColumn column : visibleColumns() )
        {
            adjustWidth(tableColumn(column), widths.get(column));
        }
        fitColumns();
    }

    public boolean isFitColumnsEnabled()
    {
        return fitColumns;
    }

    public void setFontSize(int size)
    {
        FontData[] data = table.getFont().getFontData();
        for ( FontData fontData : data )
        {
            fontData.setHeight(size);
        }
        Font old = font;
        font = new Font(getDisplay(), data);
        table.setFont(font);
        if ( old != null )
        {
            old.dispose();
        }
        fontSize = size;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public int getFontSizeUpperLimit()
    {
        return FONT_SIZE_UPPER_LIMIT;
    }

    public int getFontSizeLowerLimit()
    {
        return FONT_SIZE_LOWER_LIMIT;
    }

    public void setRowHeight(int height)
    {
        rowHeight = height;
        // Have the rows measured again.
        table.setFont(table.getFont());
    }

    public int getRowHeight()
    {
        return rowHeight;
    }

    /** When disabled, rows cannot be selected. */
    public void setSelectionEnabled(boolean enabled)
    {
        selectionEnabled = enabled;
        if ( !enabled )
        {
            table.deselectAll();
        }
        viewer.refresh();
    }

    /** The background of selected rows. */
    public void setHighlightColor(Color color)
    {
        highlightColor = color;
    }

    public void addSelectionAdapter(CustomTableSelectionAdapter adapter)
    {
        selectionAdapters.add(adapter);
    }

    public void addColumnReorderAdapter(CustomTableColumnReorderAdapter adapter)
    {
        reorderAdapters.add(adapter);
    }

    /** A drop goes to the drop adapter of the button, else of the column, under the pointer, else to the given
     * one; with the row element there (null off the rows). */
    public void setDropSupport(Transfer[] transfers, CustomTableDropAdapter adapter)
    {
        DropTarget target = new DropTarget(table, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);
        target.setTransfer(transfers);
        target.addDropListener(new DropTargetAdapter()
        {
            public void dragEnter(DropTargetEvent event)
            {
                if ( event.detail == DND.DROP_DEFAULT )
                {
                    event.detail = (event.operations & DND.DROP_MOVE) != 0 ? DND.DROP_MOVE : DND.DROP_COPY;
                }
            }

            public void dragOperationChanged(DropTargetEvent event)
            {
                dragEnter(event);
            }

            public void dragOver(DropTargetEvent event)
            {
                event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
            }

            public void drop(DropTargetEvent event)
            {
                Point point = table.toControl(event.x, event.y);
                Cell cell = cellAt(point.x, point.y);
                CustomTableDropAdapter target = adapter;
                if ( cell != null && columns[cell.index()].getDropAdapter() != null )
                {
                    target = columns[cell.index()].getDropAdapter();
                }
                if ( cell != null && cell.button() != null && cell.button().getDropAdapter() != null )
                {
                    target = cell.button().getDropAdapter();
                }
                target.drop(event.currentDataType, cell == null ? null : cell.row(), event.data);
            }
        });
    }

    /** A row can be dragged from a column with a drag adapter that allows it; the drag carries the adapter's
     * drag object through the adapter's transfer, which must be one of the given ones. */
    public void setDragSupport(Transfer[] transfers)
    {
        DragSource source = new DragSource(table, DND.DROP_MOVE | DND.DROP_COPY);
        source.setTransfer(transfers);
        source.addDragListener(new DragSourceAdapter()
        {
            public void dragStart(DragSourceEvent event)
            {
                Cell cell = cellAt(event.x, event.y);
                CustomTableDragAdapter adapter = cell == null ? null : columns[cell.index()].getDragAdapter();
                event.doit = adapter != null && adapter.canDrag(cell.row());
                if ( event.doit )
                {
                    dragObject = adapter.getDragObject(cell.row());
                    dragTransfer = adapter.getTransferType(cell.row());
                    event.image = adapter.getDragImage(cell.row());
                    if ( event.image != null )
                    {
                        Point offset = adapter.getDragImageOffset(cell.row(), event.image);
                        event.offsetX = offset.x;
                        event.offsetY = offset.y;
                    }
                }
            }

            public void dragSetData(DragSourceEvent event)
            {
                if ( dragTransfer.isSupportedType(event.dataType) )
                {
                    event.data = dragObject;
                }
            }
        });
    }

    /** The image of the first image column (in display order) for the element, or null. */
    public Image getRowImage(Object element)
    {
        for ( CustomTableColumn column : getColumns() )
        {
            if ( column instanceof CustomTableImageColumn imageColumn )
            {
                return imageColumn.getImage(element);
            }
        }
        return null;
    }

    private TableColumn tableColumn(CustomTableColumn column)
    {
        return table.getColumn(Arrays.asList(columns).indexOf(column));
    }

    private List<CustomTableColumn> visibleColumns()
    {
        return Arrays.stream(columns).filter(this::isColumnVisible).toList();
    }

    /** With fitting enabled, shares out the table's width less that of the other visible columns among the
     * visible fit-width columns (all visible ones if none is), in proportion to their own widths. */
    private void fitColumns()
    {
        List<CustomTableColumn> visible = visibleColumns();
        List<CustomTableColumn> stretched = visible.stream().filter(CustomTableColumn::isFitWidth).toList();
        stretched = stretched.isEmpty() ? visible : stretched;
        int free = table.getClientArea().width - FILLER_WIDTH;
        for ( CustomTableColumn column : visible )
        {
            free -= stretched.contains(column) ? 0 : widths.get(column);
        }
        if ( fitColumns && free > 0 )
        {
            int[] weights = stretched.stream().mapToInt(column -> Math.max(1, widths.get(column))).toArray();
            int[] shares = shares(free, weights);
            for ( int i = 0; i < shares.length; i++ )
            {
                adjustWidth(tableColumn(stretched.get(i)), shares[i]);
            }
        }
    }

    /** total shared out in proportion to the weights, the shares adding up to total. */
    private static int[] shares(int total, int[] weights)
    {
        long sum = Arrays.stream(weights).sum();
        int[] shares = new int[weights.length];
        long before = 0;
        for ( int i = 0; i < weights.length; i++ )
        {
            shares[i] = (int) ((before + weights[i]) * total / sum - before * total / sum);
            before += weights[i];
        }
        return shares;
    }

    /** Sets a column's width without it counting as the user's (resize adapters are told of resizable columns
     * only). */
    private static void adjustWidth(TableColumn column, int width)
    {
        boolean resizable = column.getResizable();
        column.setResizable(false);
        column.setWidth(width);
        column.setResizable(resizable);
    }

    private void sort()
    {
        table.setSortColumn(sortingColumn == null ? null : tableColumn(sortingColumn));
        table.setSortDirection(sortingColumn == null ? SWT.NONE : reverseSort ? SWT.DOWN : SWT.UP);
        viewer.refresh();
    }

    private void columnMoved()
    {
        int[] order = table.getColumnOrder();
        if ( !Arrays.equals(order, columnOrder) )
        {
            columnOrder = order;
            CustomTableColumn[] newOrder = getColumns();
            reorderAdapters.forEach(a -> a.columnsReorderd(newOrder));
        }
    }

    private Cell cellAt(int x, int y)
    {
        Point point = new Point(x, y);
        TableItem item = table.getItem(point);
        for ( int i = 0; item != null && i < columns.length; i++ )
        {
            Rectangle bounds = item.getBounds(i);
            if ( bounds.contains(point) )
            {
                CustomTableButton button = columns[i] instanceof CustomTableButtonColumn buttonColumn
                        ? buttonColumn.getButtonAt(item.getData(), bounds, point) : null;
                return new Cell(item, i, button);
            }
        }
        return null;
    }

    /** A press on a button arms it; a click elsewhere on a cell reaches the column's and the table's adapters. */
    private void mouseDown(Event event, boolean doubleClick)
    {
        closeToolTipShell();
        Cell cell = cellAt(event.x, event.y);
        if ( cell == null )
        {
            return;
        }
        if ( cell.button() != null )
        {
            if ( !doubleClick )
            {
                pressed = cell;
                redraw(cell);
            }
            return;
        }
        List<CustomTableSelectionAdapter> adapters = new ArrayList<>(columns[cell.index()].getSelectionAdapters());
        adapters.addAll(selectionAdapters);
        notify(adapters, cell.row(), event.button, doubleClick);
    }

    /** Releasing the mouse on the button it was pressed on clicks that button. */
    private void mouseUp(Event event)
    {
        if ( pressed != null )
        {
            Cell released = pressed;
            pressed = null;
            redraw(released);
            if ( released.equals(cellAt(event.x, event.y)) )
            {
                notify(released.button().getSelectionAdapters(), released.row(), event.button, false);
            }
        }
    }

    private static void notify(List<CustomTableSelectionAdapter> adapters, Object row, int button,
            boolean doubleClick)
    {
        for ( CustomTableSelectionAdapter adapter : adapters )
        {
            if ( doubleClick )
            {
                adapter.doubleClicked(row, button);
            }
            else
            {
                adapter.clicked(row, button);
            }
        }
    }

    /** Tracks the button under the pointer (overlay and tool tip) and closes a tool-tip shell left behind. */
    private void mouseMove(Cell cell)
    {
        if ( toolTipShell != null && (cell == null ? !isCursorOn(toolTipShell)
                : cell.item() != toolTipCell.item() || cell.index() != toolTipCell.index()) )
        {
            closeToolTipShell();
        }
        Cell over = cell != null && cell.button() != null ? cell : null;
        if ( !Objects.equals(over, hovered) )
        {
            redraw(hovered);
            redraw(over);
            hovered = over;
            table.setToolTipText(over == null ? null : over.button().getToolTip(over.row()));
        }
    }

    private void mouseHover(Event event)
    {
        Cell cell = cellAt(event.x, event.y);
        if ( toolTipShell == null && cell != null
                && columns[cell.index()] instanceof CustomTableImageTextColumn column )
        {
            Rectangle bounds = cell.item().getBounds(cell.index());
            Point origin = table.toDisplay(bounds.x, bounds.y);
            toolTipShell = column.getToolTipShell(cell.row(), getDisplay(),
                    new Rectangle(origin.x, origin.y, bounds.width, bounds.height), fontSize);
            if ( toolTipShell != null )
            {
                toolTipCell = cell;
                toolTipShell.open();
            }
        }
    }

    private boolean isCursorOn(Shell shell)
    {
        Control control = getDisplay().getCursorControl();
        return control != null && control.getShell() == shell;
    }

    private void closeToolTipShell()
    {
        if ( toolTipShell != null )
        {
            toolTipShell.dispose();
            toolTipShell = null;
        }
    }

    private void redraw(Cell cell)
    {
        if ( cell != null && !cell.item().isDisposed() )
        {
            Rectangle bounds = cell.item().getBounds(cell.index());
            table.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
        }
    }

    /** SWT on GTK draws no text colours in a table with owner-draw listeners: paintItem draws the texts and
     * images instead. Selected rows are not drawn in the system's selection colours when there is a highlight
     * colour (the cells have it as their background) or selection is disabled (GTK still selects on focus). */
    private void eraseItem(Event event)
    {
        event.detail &= ~SWT.FOREGROUND;
        if ( highlightColor != null || !selectionEnabled )
        {
            event.detail &= ~SWT.SELECTED;
        }
    }

    /** Draws a cell's image (centred in image columns) and text in its colour, or a button column's buttons. */
    private void paintItem(Event event)
    {
        if ( event.index >= columns.length )
        {
            return;
        }
        TableItem item = (TableItem) event.item;
        Rectangle cell = item.getBounds(event.index);
        if ( columns[event.index] instanceof CustomTableButtonColumn column )
        {
            CustomTableButton hover = hovered != null && hovered.item() == item ? hovered.button() : null;
            column.paint(event.gc, item.getData(), cell, hover, hovered != null && hovered.equals(pressed));
            return;
        }
        event.gc.setClipping(cell);
        int x = cell.x;
        Image image = item.getImage(event.index);
        if ( image != null )
        {
            Rectangle size = image.getBounds();
            x += columns[event.index] instanceof CustomTableImageColumn ? (cell.width - size.width) / 2 : MARGIN;
            event.gc.drawImage(image, x, cell.y + (cell.height - size.height) / 2);
            x += size.width;
        }
        String text = item.getText(event.index);
        event.gc.setForeground(item.getForeground(event.index));
        event.gc.drawText(text, x + MARGIN, cell.y + (cell.height - event.gc.textExtent(text).y) / 2, true);
    }

    /** Asks the column (none for the filler) for a cell's text, image and colours; selected rows get the
     * highlight colour, and cells without a background of their own the alternating row colour on every second
     * row. */
    private class CellProvider extends CellLabelProvider
    {

        private final CustomTableColumn column;

        CellProvider(CustomTableColumn column)
        {
            this.column = column;
        }

        public void update(ViewerCell cell)
        {
            Object row = cell.getElement();
            Color background = null;
            if ( column instanceof CustomTableTextColumn textColumn )
            {
                cell.setText(textColumn.getText(row));
                cell.setForeground(textColumn.getTextColor(row));
                background = textColumn.getBackgoundColor(row);
            }
            if ( column instanceof CustomTableImageColumn imageColumn )
            {
                cell.setImage(imageColumn.getImage(row));
            }
            if ( column instanceof CustomTableImageTextColumn imageColumn )
            {
                cell.setImage(imageColumn.getImage(row));
            }
            TableItem item = (TableItem) cell.getItem();
            if ( selectionEnabled && highlightColor != null && Arrays.asList(table.getSelection()).contains(item) )
            {
                background = highlightColor;
            }
            else if ( background == null && alternatingRowColor != null && table.indexOf(item) % 2 == 1 )
            {
                background = alternatingRowColor;
            }
            cell.setBackground(background);
        }

    }

}
