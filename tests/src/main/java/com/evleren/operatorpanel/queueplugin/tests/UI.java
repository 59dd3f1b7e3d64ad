package com.evleren.operatorpanel.queueplugin.tests;

import static org.junit.Assert.fail;

import com.evleren.operatorpanel.connectioncoreplugin.model.CoreProxy;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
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
        Display display = Display.getCurrent();
        Menu[] shown = new Menu[1];
        Listener listener = event -> {
            if ( event.widget instanceof Menu )
            {
                shown[0] = (Menu) event.widget;
            }
        };
        display.addFilter(SWT.Show, listener);
        try
        {
            openMenu.run();
            waitUntil("a pop-up menu", () -> shown[0] != null);
        }
        finally
        {
            display.removeFilter(SWT.Show, listener);
        }
        for ( MenuItem item : shown[0].getItems() )
        {
            if ( itemText.equals(item.getText()) )
            {
                shown[0].setVisible(false);
                if ( (item.getStyle() & SWT.CHECK) != 0 )
                {
                    item.setSelection(!item.getSelection());
                }
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        shown[0].setVisible(false);
        fail("no menu item " + itemText);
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

}
