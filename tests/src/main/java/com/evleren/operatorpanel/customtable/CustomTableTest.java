/* Tests of the stand-in for the operator panel's custom table widget: sorting, hiding, reordering, clicks on
 * cells and buttons, and fitting the columns, each on a table of String rows in its own shell. */
package com.evleren.operatorpanel.customtable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnReorderAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableColumnResizeAdapter;
import com.evleren.operatorpanel.customtable.adapters.CustomTableSelectionAdapter;
import com.evleren.operatorpanel.customtable.columns.CustomTableButton;
import com.evleren.operatorpanel.customtable.columns.CustomTableButtonColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableColumn;
import com.evleren.operatorpanel.customtable.columns.CustomTableTextColumn;
import com.evleren.operatorpanel.queueplugin.tests.UI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.After;
import org.junit.Test;

public class CustomTableTest
{

    private Shell shell;

    /** What the adapters were told, as "who what row button". */
    private final List<String> told = new ArrayList<>();

    @After
    public void closeShell()
    {
        shell.dispose();
    }

    @Test
    public void sortsThroughTheColumnUpReversedAndOff()
    {
        CustomTableColumn name = column("Name", 100, true);
        CustomTable table = table(name);

        table.setSortingColumn(name);
        assertEquals(List.of("a", "b", "c"), rows(table));
        table.setReverseSort(true);
        assertEquals(List.of("c", "b", "a"), rows(table));
        table.setSortingColumn(null);
        assertEquals(List.of("b", "c", "a"), rows(table));
    }

    @Test
    public void hiddenColumnComesBackAtItsWidthWithoutTellingResizeAdapters()
    {
        CustomTableColumn name = column("Name", 120, true);
        CustomTable table = table(name, column("Other", 80, true));
        TableColumn tableColumn = table.getViewer().getTable().getColumn(0);

        table.hideColumn(name);
        assertFalse(table.isColumnVisible(name));
        assertEquals(0, tableColumn.getWidth());
        assertFalse(tableColumn.getResizable());
        table.showColumn(name);
        assertTrue(table.isColumnVisible(name));
        assertEquals(120, tableColumn.getWidth());
        assertEquals(List.of(), told);
    }

    @Test
    public void movedColumnIsReportedAndListedInItsNewPlace()
    {
        CustomTableColumn a = column("A", 80, true);
        CustomTableColumn b = column("B", 80, true);
        CustomTableColumn c = column("C", 80, true);
        CustomTable table = table(a, b, c);
        List<CustomTableColumn[]> reported = new ArrayList<>();
        table.addColumnReorderAdapter(new CustomTableColumnReorderAdapter()
        {
            public void columnsReorderd(CustomTableColumn[] newColumnOrder)
            {
                reported.add(newColumnOrder);
            }
        });

        // As when the user drags column C before A: GTK moves the header and the table sees the columns move.
        Table swtTable = table.getViewer().getTable();
        swtTable.setColumnOrder(new int[] { 2, 0, 1, 3 });
        UI.waitUntil("the reorder reported", () -> !reported.isEmpty());
        assertArrayEquals(new CustomTableColumn[] { c, a, b }, reported.get(0));
        assertArrayEquals(new CustomTableColumn[] { c, a, b }, table.getColumns());
    }

    @Test
    public void clickOnCellReachesItsColumnAndTheTable()
    {
        CustomTable table = table(column("Name", 100, true), column("Other", 100, true));
        table.addSelectionAdapter(adapter("table"));

        Rectangle cell = table.getViewer().getTable().getItem(1).getBounds(0);
        send(table, SWT.MouseDown, cell.x + 10, cell.y + cell.height / 2, 3);
        send(table, SWT.MouseDoubleClick, cell.x + 10, cell.y + cell.height / 2, 1);
        assertEquals(List.of("Name clicked c 3", "table clicked c 3", "Name doubleClicked c 1",
                "table doubleClicked c 1"), told);
    }

    @Test
    public void clickOnButtonReachesThatButtonOnly()
    {
        Image image = new Image(Display.getCurrent(), 16, 16);
        CustomTableButton first = button(image, "first");
        CustomTableButton second = button(image, "second");
        CustomTableButtonColumn actions = new CustomTableButtonColumn("Actions", 80, false, true, false,
                new CustomTableButton[] { first, second }, 5);
        actions.addSelectionAdapter(adapter("Actions"));
        CustomTable table = table(column("Name", 100, true), actions);
        table.addSelectionAdapter(adapter("table"));

        // The second button lies after 5 px, the first button (16 px) and 5 px more.
        Rectangle cell = table.getViewer().getTable().getItem(2).getBounds(1);
        send(table, SWT.MouseDown, cell.x + 5 + 16 + 5 + 8, cell.y + cell.height / 2, 1);
        send(table, SWT.MouseUp, cell.x + 5 + 16 + 5 + 8, cell.y + cell.height / 2, 1);
        image.dispose();
        assertEquals(List.of("second clicked a 1"), told);
    }

    @Test
    public void fittedColumnsFillTheWidthAndKeepTheFixedOne()
    {
        CustomTable table = table(column("Name", 100, true), column("Fixed", 60, false), column("Other", 50, true));
        Table swtTable = table.getViewer().getTable();

        table.setFitColumnsEnabled(true);
        UI.waitUntil("the columns fitted", () -> totalWidth(swtTable) == swtTable.getClientArea().width);
        int nameWidth = swtTable.getColumn(0).getWidth();
        shell.setSize(shell.getSize().x + 200, shell.getSize().y);
        UI.waitUntil("the columns fitted again", () -> totalWidth(swtTable) == swtTable.getClientArea().width
                && swtTable.getColumn(0).getWidth() > nameWidth);
        assertEquals(60, swtTable.getColumn(1).getWidth());
        assertTrue(swtTable.getColumn(0).getWidth() > swtTable.getColumn(2).getWidth());
    }

    /** A table of the rows b, c, a with these columns, in its own open shell. */
    private CustomTable table(CustomTableColumn... columns)
    {
        shell = new Shell(Display.getCurrent());
        shell.setLayout(new FillLayout());
        shell.setSize(500, 300);
        CustomTable table = new CustomTable(shell, SWT.NONE, SWT.FULL_SELECTION, ArrayContentProvider.getInstance());
        table.setColumns(columns);
        table.setHeaderVisible(true);
        table.setInput(new String[] { "b", "c", "a" });
        shell.open();
        UI.waitUntil("the table laid out", () -> table.getViewer().getTable().getClientArea().width > 0);
        return table;
    }

    /** A text column showing the row, sorted by it, telling its clicks and resizes. */
    private CustomTableTextColumn column(String name, int width, boolean fitWidth)
    {
        CustomTableTextColumn column = new CustomTableTextColumn(name, width, fitWidth, true, false, 5, false)
        {
            public String getText(Object obj)
            {
                return (String) obj;
            }

            public int compareObjectOnSort(Object obj1, Object obj2, boolean reverse)
            {
                return reverse ? ((String) obj2).compareTo((String) obj1) : ((String) obj1).compareTo((String) obj2);
            }
        };
        column.addSelectionAdapter(adapter(name));
        column.addResizeAdapter(new CustomTableColumnResizeAdapter()
        {
            public void columnResized(int newWidth)
            {
                told.add(name + " resized " + newWidth);
            }
        });
        return column;
    }

    private CustomTableButton button(Image image, String name)
    {
        CustomTableButton button = new CustomTableButton()
        {
            public boolean isVisible(Object rowElement)
            {
                return true;
            }

            public Image getImage(Object rowElement)
            {
                return image;
            }

            public String getToolTip(Object rowElement)
            {
                return name;
            }
        };
        button.addSelectionAdapter(adapter(name));
        return button;
    }

    private CustomTableSelectionAdapter adapter(String who)
    {
        return new CustomTableSelectionAdapter()
        {
            public void clicked(Object obj, int mouseButton)
            {
                told.add(who + " clicked " + obj + " " + mouseButton);
            }

            public void doubleClicked(Object obj, int mouseButton)
            {
                told.add(who + " doubleClicked " + obj + " " + mouseButton);
            }
        };
    }

    private static List<Object> rows(CustomTable table)
    {
        return Arrays.stream(table.getViewer().getTable().getItems()).map(item -> item.getData()).toList();
    }

    private static int totalWidth(Table table)
    {
        return Arrays.stream(table.getColumns()).mapToInt(TableColumn::getWidth).sum();
    }

    /** A mouse event as SWT sends it for the user (Display.post's clicks lose their position under Xvfb). */
    private static void send(CustomTable table, int type, int x, int y, int button)
    {
        Event event = new Event();
        event.x = x;
        event.y = y;
        event.button = button;
        table.getViewer().getTable().notifyListeners(type, event);
    }

}
