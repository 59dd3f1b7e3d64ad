/*
 * UI tests for the Queues view that open it for the sample profile and drive it the way an
 * operator would: header clicks, toolbar actions, drag and drop, and live queue changes. Each test
 * then checks the SWT table inside the view's CustomTable or the plug-in preference store, whose
 * keys are a setting name, a dot and the profile name. Live figures are awaited by polling with
 * UI.waitUntil, because they change after the call returns. The tests rely on the sample profile
 * showing exactly the queues sales and support, with sales holding three waiting calls at the
 * start.
 */
package com.evleren.operatorpanel.queueplugin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.CallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.customtable.CustomTable;
import com.evleren.operatorpanel.queueplugin.Activator;
import com.evleren.operatorpanel.queueplugin.tests.UI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Before;
import org.junit.Test;

/** Jobs 1 to 5, 13 and 14: the Queues view the plug-in's Startup opens for the sample's profile. */
public class QueueViewTest
{

    /**
     * Reopened before every test by openView, so each test gets the view for UI.PROFILE.
     */
    private QueueView view;

    /**
     * The SWT table behind the view's CustomTable, read from the view's field named table.
     */
    private Table table;

    /**
     * Settings are read straight from here to prove that changes made in the view are stored.
     */
    private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

    @Before
    public void openView()
    {
        // The view is found by its id and the profile name, which
        // startupOpensTheQueuesViewOfTheProfile then expects in the part name.
        view = (QueueView) UI.view("queueplugin.views.QueueView", UI.PROFILE);
        table = UI.<CustomTable> field(view, "table").getViewer().getTable();
    }

    /**
     * Gives the text of the cell in the named queue's row, under the column whose header is the
     * given text.
     */
    private String text(String queueName, String header)
    {
        return UI.text(table, UI.profile().getQueue(queueName), header);
    }

    private TableColumn header(String text)
    {
        return table.getColumn(UI.column(table, text));
    }

    /**
     * Returns the first toolbar action of the given type; if none exists it throws AssertionError,
     * so the test fails with a clear message.
     */
    private <T> T toolbarAction(Class<T> type)
    {
        for ( IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems() )
        {
            if ( item instanceof ActionContributionItem && type.isInstance(((ActionContributionItem) item).getAction()) )
            {
                return type.cast(((ActionContributionItem) item).getAction());
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * First-column texts in the order the table now shows them, so sorting can be checked.
     */
    private List<String> rowNames()
    {
        return Arrays.stream(table.getItems()).map(item -> item.getText(0)).toList();
    }

    @Test
    public void startupOpensTheQueuesViewOfTheProfile()
    {
        assertEquals("Queues (" + UI.PROFILE + ")", view.getPartName());
    }

    @Test
    public void showsTheDisplayedQueuesWithLiveFiguresAndAlarmColours()
    {
        // Collected into a set, so the check does not depend on row order.
        Set<String> names = new TreeSet<String>();
        for ( TableItem item : table.getItems() )
        {
            names.add(((Queue) item.getData()).getName());
        }
        assertEquals(Set.of("sales", "support"), names);

        Queue sales = UI.profile().getQueue("sales");
        String longest = Messages.QueueView_longest_current_hold_time_column_label;
        String waiting = text("sales", longest);
        // The captured text must change while the test waits, which shows that the hold time
        // updates live.
        UI.waitUntil("the longest hold time to count up", () -> !text("sales", longest).equals(waiting));

        // The sample's QUEUE_CALLS alarms of sales: red from three waiting callers (it has three), yellow from two.
        String calls = Messages.QueueView_calls_column_label;
        assertEquals(3, sales.getChannels().size());
        assertEquals(new RGB(255, 0, 0), UI.row(table, sales).getBackground(UI.column(table, calls)).getRGB());
        // Moving one of the three sales calls to extension 109 leaves two, so the calls text
        // should start with "2 (" and the cell should turn yellow.
        sales.getProfile().transferAction(sales.getChannels().values().iterator().next().id, "queue", "sales",
                "extension", "109", false);
        UI.waitUntil("the calls column to follow the queue", () -> text("sales", calls).startsWith("2 ("));
        assertEquals(new RGB(255, 255, 0), UI.row(table, sales).getBackground(UI.column(table, calls)).getRGB());
    }

    @Test
    public void tableSettingsAreAppliedAndKept()
    {
        TableSettingsAction settings = toolbarAction(TableSettingsAction.class);
        String onCall = Messages.QueueView_agents_on_call_column_label;
        int column = UI.column(table, onCall);
        // Choosing the column's entry in the settings menu hides it: its width drops to 0 and its
        // visibility flag is stored as false.
        UI.choose(settings::run, Messages.QueueView_columns_label, onCall);
        assertEquals(0, table.getColumn(column).getWidth());
        assertFalse(store.getBoolean("AgentsOnCallColumnVisible." + UI.PROFILE));

        UI.choose(settings::run, Messages.QueueView_reset_to_default_label);
        // The table is fetched again from the view, so the width checked belongs to whatever table
        // the view holds after the reset.
        assertTrue(UI.<CustomTable> field(view, "table").getViewer().getTable().getColumn(column).getWidth() > 0);
        assertTrue(store.getBoolean("AgentsOnCallColumnVisible." + UI.PROFILE));
    }

    @Test
    public void headerClicksSortUpDownAndOffAndColumnChangesAreKept()
    {
        TableColumn name = header(Messages.QueueView_name_column_label);
        // Clicks on one header cycle through the sort states: the first sorts ascending, the
        // second sorts descending and stores TableSortReversed, the third turns sorting off and
        // stores NONE.
        name.notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("sales", "support"), rowNames());
        name.notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("support", "sales"), rowNames());
        assertTrue(store.getBoolean("TableSortReversed." + UI.PROFILE));
        name.notifyListeners(SWT.Selection, new Event());
        assertEquals("NONE", store.getString("TableSortColumn." + UI.PROFILE));

        // A width change is written to the store at once, with no other action needed.
        name.setWidth(140);
        assertEquals(140, store.getInt("NameColumnWidth." + UI.PROFILE));
        // Swapping the first two display positions moves the name column from position 0 to 1, so
        // an order of [0, 1, …] becomes [1, 0, …] and NameColumnIndex is stored as 1.
        int[] order = table.getColumnOrder();
        int first = order[0];
        order[0] = order[1];
        order[1] = first;
        table.setColumnOrder(order);
        assertEquals(1, store.getInt("NameColumnIndex." + UI.PROFILE));
        // Putting the original order back should store the name column's index as 0 again.
        order[1] = order[0];
        order[0] = first;
        table.setColumnOrder(order);
        assertEquals(0, store.getInt("NameColumnIndex." + UI.PROFILE));
    }

    @Test
    public void alarmLegendShowsTheChosenQueuesAlarms()
    {
        // Choosing sales opens a legend shell titled with the alarms label followed by " sales".
        UI.choose(toolbarAction(AlarmKeyAction.class)::run, "sales");
        Shell legend = Arrays.stream(Display.getCurrent().getShells())
                .filter(shell -> shell.getText().equals(Messages.QueueView_alarms_label + " sales")).findFirst()
                .orElseThrow();
        List<String> labels = new ArrayList<String>();
        for ( Control control : legend.getChildren() )
        {
            if ( control instanceof Label )
            {
                labels.add(((Label) control).getText());
            }
        }
        // The shell is closed before the assertions, so a failed check does not leave it open for
        // later tests.
        legend.close();
        assertTrue(labels.toString(), labels.containsAll(List.of("3 or more waiting", "Waiting 1 minute")));
        assertFalse(labels.contains("5 abandoned"));
    }

    @Test
    public void aCallDroppedOnAQueueIsTransferredToIt()
    {
        Call call = UI.operatorsCall();
        Queue support = UI.profile().getQueue("support");
        int waiting = support.getChannels().size();
        // A drop with no target row transfers nothing, so the call stays on the operator's call
        // stack.
        UI.dropOn(table, null, null, CallTransfer.getInstance(), call);
        assertTrue(call.getExtension().getCallStack().contains(call));
        // A drop on the support row adds one waiting channel there and takes the call off the
        // operator's stack.
        UI.dropOn(table, support, Messages.QueueView_name_column_label, CallTransfer.getInstance(), call);
        assertEquals(waiting + 1, support.getChannels().size());
        assertFalse(call.getExtension().getCallStack().contains(call));
    }

    @Test
    public void aViewForAnUnknownProfileLogsAndShowsTheError() throws Exception
    {
        List<IStatus> logged = new ArrayList<IStatus>();
        ILogListener logListener = (status, plugin) -> logged.add(status);
        List<String> dialogs = new ArrayList<String>();
        // Records every shell that activates with the unexpected-exception title and closes it
        // later through asyncExec, so the error dialog cannot block the test.
        Listener dialogCloser = event -> {
            if ( event.widget instanceof Shell
                    && com.evleren.operatorpanel.queueplugin.Messages.QueueLog_unexpected_exception.equals(
                            ((Shell) event.widget).getText()) )
            {
                dialogs.add(((Shell) event.widget).getText());
                event.display.asyncExec(((Shell) event.widget)::close);
            }
        };
        // Both listeners are added before the view opens and removed in finally, so they do not
        // outlast this test.
        Platform.addLogListener(logListener);
        Display.getCurrent().addFilter(SWT.Activate, dialogCloser);
        try
        {
            IWorkbenchPage page = UI.page();
            // The secondary id names a profile the sample lacks, which should log the
            // missing-profile error and show the dialog.
            page.showView("queueplugin.views.QueueView", "Nobody", IWorkbenchPage.VIEW_ACTIVATE);
            // Waits for the dialog, because it appears only after showView has returned.
            UI.waitUntil("the error dialog", () -> !dialogs.isEmpty());
            IViewReference reference = page.findViewReference("queueplugin.views.QueueView", "Nobody");
            // Hiding the view focuses and then closes a view that has no profile, which must log
            // no NullPointerException.
            page.hideView(reference);
        }
        finally
        {
            Display.getCurrent().removeFilter(SWT.Activate, dialogCloser);
            Platform.removeLogListener(logListener);
        }
        assertTrue(logged.stream().anyMatch(status -> status.getSeverity() == IStatus.ERROR
                && status.getMessage().equals("Could not find associated profile")));
        // Focusing and closing the empty view fail no more.
        assertFalse(logged.stream().anyMatch(status -> status.getException() instanceof NullPointerException));
    }

}
