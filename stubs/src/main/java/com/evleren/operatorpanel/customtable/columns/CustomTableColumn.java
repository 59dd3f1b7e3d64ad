/* Stand-in for the operator panel's custom table widget (not available): what every column of a CustomTable
 * shares, its header name and initial width, its adapters and the sorting hook. */
package com.evleren.operatorpanel.customtable.columns;

import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnResizeAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDragAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableDropAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableHeaderSelectionAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableSelectionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public abstract class CustomTableColumn
{

    private final String name;

    private final int width;

    private final boolean fitWidth;

    private final List<CustomTableHeaderSelectionAdapter> headerSelectionAdapters = new ArrayList<>();

    private final List<CustomTableColumnResizeAdapter> resizeAdapters = new ArrayList<>();

    private final List<CustomTableSelectionAdapter> selectionAdapters = new ArrayList<>();

    private CustomTableDropAdapter dropAdapter;

    private CustomTableDragAdapter dragAdapter;

    /** width: the initial width (the plug-in passes its stored width); fitWidth: stretched when the table fits
     * its columns to its width (the plug-in passes false for columns measured to fit their content). */
    protected CustomTableColumn(String name, int width, boolean fitWidth)
    {
        this.name = name;
        this.width = width;
        this.fitWidth = fitWidth;
    }

    public String getName()
    {
        return name;
    }

    /** Orders two rows when the table is sorted by this column. */
    public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse)
    {
        return 0;
    }

    public void addHeaderSelectionAdapter(CustomTableHeaderSelectionAdapter adapter)
    {
        headerSelectionAdapters.add(adapter);
    }

    public void addResizeAdapter(CustomTableColumnResizeAdapter adapter)
    {
        resizeAdapters.add(adapter);
    }

    public void addSelectionAdapter(CustomTableSelectionAdapter adapter)
    {
        selectionAdapters.add(adapter);
    }

    public void setDropAdapter(CustomTableDropAdapter adapter)
    {
        dropAdapter = adapter;
    }

    public void setDragAdapter(CustomTableDragAdapter adapter)
    {
        dragAdapter = adapter;
    }

    /** For CustomTable: makes this column's TableColumn; header clicks reach the header selection adapters, and
     * width changes while the column is resizable (the user's, not hiding or fitting) the resize adapters. */
    public TableColumn createColumn(Table table)
    {
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(name);
        column.setWidth(width);
        column.setMoveable(true);
        column.addListener(SWT.Selection, event -> headerSelectionAdapters.forEach(a -> a.headerSelected()));
        column.addListener(SWT.Resize, event ->
        {
            if ( column.getResizable() )
            {
                resizeAdapters.forEach(a -> a.columnResized(column.getWidth()));
            }
        });
        return column;
    }

    /** For CustomTable. */
    public boolean isFitWidth()
    {
        return fitWidth;
    }

    /** For CustomTable. */
    public List<CustomTableSelectionAdapter> getSelectionAdapters()
    {
        return selectionAdapters;
    }

    /** For CustomTable. */
    public CustomTableDropAdapter getDropAdapter()
    {
        return dropAdapter;
    }

    /** For CustomTable. */
    public CustomTableDragAdapter getDragAdapter()
    {
        return dragAdapter;
    }

}
