/* Stand-in for the operator panel's custom table widget (not available): a button drawn in a
 * CustomTableButtonColumn cell, with its own click and drop adapters. */
package com.evleren.operatorpanel.customtable.columns;

import com.evleren.operatorpanel.customtable.adapters.CustomTableDropAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableSelectionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public abstract class CustomTableButton
{

    private final List<CustomTableSelectionAdapter> selectionAdapters = new ArrayList<>();

    private CustomTableDropAdapter dropAdapter;

    public abstract boolean isVisible(Object rowElement);

    public abstract Image getImage(Object rowElement);

    public abstract String getToolTip(Object rowElement);

    public void addSelectionAdapter(CustomTableSelectionAdapter adapter)
    {
        selectionAdapters.add(adapter);
    }

    public void setDropAdapter(CustomTableDropAdapter adapter)
    {
        dropAdapter = adapter;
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

}
