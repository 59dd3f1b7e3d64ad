package com.evleren.operatorpanel.queueplugin.tests;

import static org.junit.Assert.fail;

import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.CoreProxy;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.customtable.CustomTable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** What the workbench tests share: the sample's profile, the open views, waiting, and pop-up menus. */
public final class UI
{

    public static final String PROFILE = "Main";

    private UI()
    {
    }

    public static Profile profile()
    {
        return CoreProxy.getCore().getProfile(PROFILE);
    }

    public static IWorkbenchPage page()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** Runs the event loop until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition)
    {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 10000;
        while ( !condition.getAsBoolean() )
        {
            if ( System.currentTimeMillis() > end )
            {
                fail("timed out waiting for " + what);
            }
            if ( !display.readAndDispatch() )
            {
                display.timerExec(20, () -> {
                });
                display.sleep();
            }
        }
    }

    /** The view with this id and secondary id, waiting for it to open. */
    public static IViewPart view(String id, String secondaryId)
    {
        waitUntil(id + " " + secondaryId, () -> page().findViewReference(id, secondaryId) != null);
        return page().findViewReference(id, secondaryId).getView(true);
    }

    /** Opens a pop-up menu with the given action and selects its item with the given text. */
    public static void choose(Runnable openMenu, String itemText)
    {
        select(item(popUp(openMenu), itemText));
    }

    /** The value of a private field, for reading a view's table. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name)
    {
        try
        {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        }
        catch ( ReflectiveOperationException e )
        {
            throw new AssertionError(e);
        }
    }

    /** Drops the object, carried by the transfer, on the control's drop target at the point (in the
     * control's coordinates), as SWT does at the end of a drag. */
    public static void drop(Control control, Transfer transfer, Object data, Point point)
    {
        try
        {
            Constructor<?> eventConstructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
            eventConstructor.setAccessible(true);
            Event dndEvent = (Event) eventConstructor.newInstance();
            Point onDisplay = control.toDisplay(point);
            dndEvent.x = onDisplay.x;
            dndEvent.y = onDisplay.y;
            dndEvent.widget = control;
            dndEvent.data = data;
            Constructor<DropTargetEvent> constructor = DropTargetEvent.class.getDeclaredConstructor(
                    dndEvent.getClass());
            constructor.setAccessible(true);
            DropTargetEvent event = constructor.newInstance(dndEvent);
            event.currentDataType = transfer.getSupportedTypes()[0];
            event.detail = DND.DROP_MOVE;
            for ( DropTargetListener listener : ((DropTarget) control.getData(DND.DROP_TARGET_KEY)).getDropListeners() )
            {
                listener.drop(event);
            }
        }
        catch ( ReflectiveOperationException e )
        {
            throw new AssertionError(e);
        }
    }

    // Helpers of the detail views' tests (QueueDetailViewTest, AgentsTableTest, MemberDetailViewTest).

    /** The SWT table of the plug-in's table in the part's field: a CustomTable, or a composite keeping one in its
     * field "table". */
    public static Table table(Object part, String field)
    {
        Object table = field(part, field);
        return (table instanceof CustomTable ? (CustomTable) table : UI.<CustomTable> field(table, "table")).getViewer()
                .getTable();
    }

    /** A new call of the operator's extension, with Ida (109, member of no displayed queue). */
    public static Call operatorsCall()
    {
        Extension operator = profile().getSelectedOriginatingExtension();
        profile().originateInsideAction(operator.getExtension(), "109", false);
        return operator.getCallStack().lastElement();
    }

    /** Ends the calls: their callers leave the extensions for a cell phone. */
    public static void hangUp(Call... calls)
    {
        for ( Call call : calls )
        {
            profile().transferAction(call.getLinkedChannelId(), "extension", call.getExtension().getExtension(),
                    "cellphone", "", false);
        }
    }

    /** The row of the table showing this model object. */
    public static TableItem row(Table table, Object data)
    {
        return Arrays.stream(table.getItems()).filter(item -> item.getData() == data).findFirst()
                .orElseThrow(() -> new AssertionError("no row for " + data));
    }

    /** The index of the table's column with this header. */
    public static int column(Table table, String header)
    {
        int index = Arrays.stream(table.getColumns()).map(TableColumn::getText).toList().indexOf(header);
        if ( index < 0 )
        {
            fail("no column " + header);
        }
        return index;
    }

    /** The text of the row's cell in the column with this header. */
    public static String text(Table table, Object data, String header)
    {
        return row(table, data).getText(column(table, header));
    }

    /** The bounds of the row's cell in the column with this header, once the table is laid out and shows it. */
    public static Rectangle cell(Table table, Object data, String header)
    {
        int column = column(table, header);
        waitUntil("the table to show the row of " + data, () -> {
            table.showItem(row(table, data));
            table.showColumn(table.getColumn(column));
            Rectangle cell = row(table, data).getBounds(column);
            return table.getItem(new Point(cell.x + cell.width / 2, cell.y + cell.height / 2)) == row(table, data);
        });
        return row(table, data).getBounds(column);
    }

    /** The mouse on the middle of the cell: button 1 or 3, clicked or double-clicked. */
    public static void click(Table table, Object data, String header, int button, boolean twice)
    {
        Rectangle cell = cell(table, data, header);
        mouse(table, twice ? SWT.MouseDoubleClick : SWT.MouseDown, cell.x + cell.width / 2, cell.y + cell.height / 2,
                button);
    }

    /** Moves the pointer along the row's cell of the column until it rests on the button showing this tool tip,
     * and clicks that button. */
    public static void clickButton(Table table, Object data, String header, String toolTip)
    {
        Rectangle cell = cell(table, data, header);
        int y = cell.y + cell.height / 2;
        for ( int x = cell.x; x < cell.x + cell.width; x++ )
        {
            mouse(table, SWT.MouseMove, x, y, 0);
            if ( toolTip.equals(table.getToolTipText()) )
            {
                mouse(table, SWT.MouseDown, x, y, 1);
                mouse(table, SWT.MouseUp, x, y, 1);
                mouse(table, SWT.MouseExit, x, y, 0);
                return;
            }
        }
        fail("no button " + toolTip);
    }

    private static void mouse(Table table, int type, int x, int y, int button)
    {
        Event event = new Event();
        event.x = x;
        event.y = y;
        event.button = button;
        table.notifyListeners(type, event);
    }

    /** Starts a drag on the cell, as SWT does, and returns what it carries through the transfer (null when the
     * cell cannot be dragged). */
    public static Object drag(Table table, Object data, String header, Transfer transfer)
    {
        Rectangle cell = cell(table, data, header);
        try
        {
            Constructor<?> eventConstructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
            eventConstructor.setAccessible(true);
            Event dndEvent = (Event) eventConstructor.newInstance();
            dndEvent.widget = table;
            dndEvent.doit = true;
            dndEvent.x = cell.x + cell.width / 2;
            dndEvent.y = cell.y + cell.height / 2;
            Constructor<DragSourceEvent> constructor = DragSourceEvent.class
                    .getDeclaredConstructor(dndEvent.getClass());
            constructor.setAccessible(true);
            DragSourceEvent event = constructor.newInstance(dndEvent);
            DragSourceListener[] listeners = ((DragSource) table.getData(DND.DRAG_SOURCE_KEY)).getDragListeners();
            for ( DragSourceListener listener : listeners )
            {
                listener.dragStart(event);
            }
            if ( !event.doit )
            {
                return null;
            }
            event.dataType = transfer.getSupportedTypes()[0];
            for ( DragSourceListener listener : listeners )
            {
                listener.dragSetData(event);
            }
            return event.data;
        }
        catch ( ReflectiveOperationException e )
        {
            throw new AssertionError(e);
        }
    }

    /** Drops the object on the cell (data null: below the rows), failing when the table takes no such drop. */
    public static void dropOn(Table table, Object data, String header, Transfer transfer, Object dropped)
    {
        if ( !Arrays.asList(((DropTarget) table.getData(DND.DROP_TARGET_KEY)).getTransfer()).contains(transfer) )
        {
            fail("the table takes no drop of a " + transfer.getClass().getSimpleName());
        }
        waitUntil("the table to be laid out", () -> table.getClientArea().height > 0);
        Rectangle area = table.getClientArea();
        Rectangle cell = data == null ? new Rectangle(area.x + 1, area.y + area.height - 2, 0, 0)
                : cell(table, data, header);
        drop(table, transfer, dropped, new Point(cell.x + cell.width / 2, cell.y + cell.height / 2));
    }

    /** Opens a pop-up menu with the given action and selects the item of the sub-menu of its cascade item. */
    public static void choose(Runnable openMenu, String cascadeText, String itemText)
    {
        select(item(item(popUp(openMenu), cascadeText).getMenu(), itemText));
    }

    /** Runs the action and returns the pop-up menu it shows, hidden again. */
    private static Menu popUp(Runnable openMenu)
    {
        Menu[] shown = new Menu[1];
        Listener listener = event -> {
            if ( event.widget instanceof Menu && shown[0] == null )
            {
                shown[0] = (Menu) event.widget;
            }
        };
        Display.getCurrent().addFilter(SWT.Show, listener);
        try
        {
            openMenu.run();
            waitUntil("a pop-up menu", () -> shown[0] != null);
        }
        finally
        {
            Display.getCurrent().removeFilter(SWT.Show, listener);
        }
        shown[0].setVisible(false);
        return shown[0];
    }

    private static void select(MenuItem item)
    {
        if ( (item.getStyle() & SWT.CHECK) != 0 )
        {
            item.setSelection(!item.getSelection());
        }
        item.notifyListeners(SWT.Selection, new Event());
    }

    private static MenuItem item(Menu menu, String text)
    {
        return Arrays.stream(menu.getItems()).filter(item -> text.equals(item.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no menu item " + text));
    }

    /** The text on the clipboard. */
    public static String clipboard()
    {
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        try
        {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        }
        finally
        {
            clipboard.dispose();
        }
    }

    /** Closes, when run, the plug-in's views (but the Queues views) and the top-level shells opened since this
     * call: dialogs, and the shells the plug-in's pop-up menus are made in. */
    public static Runnable closer()
    {
        List<Shell> before = Arrays.asList(Display.getCurrent().getShells());
        return () -> {
            for ( IViewReference view : page().getViewReferences() )
            {
                if ( view.getId().startsWith("queueplugin.views.")
                        && !view.getId().equals("queueplugin.views.QueueView") )
                {
                    page().hideView(view);
                }
            }
            for ( Shell shell : Display.getCurrent().getShells() )
            {
                if ( !before.contains(shell) && shell.getParent() == null && !shell.isDisposed() )
                {
                    shell.dispose();
                }
            }
        };
    }

    /** The open shell with this title. */
    public static Shell shell(String title)
    {
        return Arrays.stream(Display.getCurrent().getShells()).filter(s -> s.isVisible() && title.equals(s.getText()))
                .findFirst().orElseThrow(() -> new AssertionError("no window " + title));
    }

}
