/*
 * Opens the sales queue's detail view from the Queues view before each test and checks its
 * statistic labels, waiting calls table and agents table, resolving widgets as fields of the view
 * looked up by name. One test checks the labels and the settings menus of the three parts, undoing
 * each change by choosing again or by reset. The other test moves an operator call into the queue,
 * checks its row and the hold time colours, and takes the call out to the operator and then to
 * Alice. label and settingsButton both read from the view stored by the setup method.
 */
package com.evleren.operatorpanel.queueplugin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.CallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.QueueCallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.queueplugin.Activator;
import com.evleren.operatorpanel.queueplugin.tests.UI;

import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 6 and 7: the sales queue's detail view, opened by a double-click in the Queues view, and its waiting calls. */
public class QueueDetailViewTest
{

    /**
     * The hold time alarm colours: pure red and orange, RGB 255, 165, 0.
     */
    private static final RGB RED = new RGB(255, 0, 0), ORANGE = new RGB(255, 165, 0);

    private final Runnable close = UI.closer();

    private final Queue sales = UI.profile().getQueue("sales");

    private QueueDetailView view;

    @Before
    public void openFromTheQueuesView()
    {
        QueueView queues = (QueueView) UI.view("queueplugin.views.QueueView", UI.PROFILE);
        UI.page().bringToTop(queues);
        UI.click(UI.table(queues, "table"), sales, Messages.QueueView_name_column_label, 1, true);
        view = (QueueDetailView) UI.view("queueplugin.views.QueueDetailView", UI.PROFILE + "#$#sales");
    }

    @After
    public void closeWhatTheTestOpened()
    {
        close.run();
    }

    private String label(String field)
    {
        return UI.<Label> field(view, field).getText();
    }

    /** Presses the settings (or font size) button in the top right corner of a part of the view. */
    private Runnable settingsButton(String part)
    {
        // The part's second Canvas child is taken as its settings button; get(1) throws
        // IndexOutOfBoundsException when there are fewer than two. The widget is resolved when the
        // Runnable is built, not when it runs.
        Canvas button = Arrays.stream(UI.<Composite> field(view, part).getChildren()).filter(Canvas.class::isInstance)
                .map(Canvas.class::cast).toList().get(1);
        return () -> button.notifyListeners(SWT.MouseDown, new Event());
    }

    @Test
    public void showsStatisticsWaitingCallsAndAgentsEachWithItsSettingsMenu()
    {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        assertEquals("sales Queue[600] (Main)", view.getPartName());
        // Completed and abandoned are shares of their sum: 42 + 3 = 45, so 42/45 gives 93.3% and
        // 3/45 gives 6.7%.
        assertEquals("42 (93.3%)", label("completedValue"));
        assertEquals("3 (6.7%)", label("abandonedValue"));
        assertEquals("30 (86.5%)", label("serviceLevelValue"));
        assertEquals("00:00:38", label("averageHoldTimeValue"));
        // Only the count prefixes are checked, such as waiting calls over 10 and logged-in agents
        // over all members; the percentages that follow are not.
        assertTrue(label("callsValue").startsWith(sales.getChannels().size() + "/10 ("));
        int loggedIn = sales.getLoggedInMemberNumber();
        assertTrue(label("agentsValue").startsWith(loggedIn + "/" + sales.getMembers().size() + " ("));
        // Agents on a call are counted against logged-in agents, not against all members.
        assertTrue(label("onCallValue").startsWith(sales.getNumberOfMembersOnCall() + "/" + loggedIn + " ("));
        assertEquals(sales.getChannels().size(), UI.table(view, "callsTable").getItemCount());
        assertEquals(sales.getMembers().size(), UI.table(view, "agentsTable").getItemCount());

        // 12pt changes the label font and the preference keyed by part, the word Main and queue;
        // 8pt is chosen afterwards to set it back.
        UI.choose(settingsButton("mainStatisticsComposite"), "12pt");
        assertEquals(12, UI.<Label> field(view, "completedValue").getFont().getFontData()[0].getHeight());
        assertEquals(12, store.getInt("StatisticsTableFontSize.Main.sales"));
        UI.choose(settingsButton("mainStatisticsComposite"), "8pt");

        // Show lines toggles: the value is read first so the check holds from either start, and
        // the second choice restores it.
        boolean lines = UI.table(view, "callsTable").getLinesVisible();
        UI.choose(settingsButton("callsComposite"), Messages.QueueView_show_lines_label);
        assertEquals(!lines, UI.table(view, "callsTable").getLinesVisible());
        assertEquals(!lines, store.getBoolean("CallsTableShowLines.Main.sales"));
        UI.choose(settingsButton("callsComposite"), Messages.QueueView_show_lines_label);

        Table agents = UI.table(view, "agentsTable");
        int penalty = UI.column(agents, Messages.QueueView_penalty_column_label);
        // The penalty column starts hidden at width 0; choosing it under columns shows it and
        // stores true, and reset to default hides it again.
        assertEquals(0, agents.getColumn(penalty).getWidth());
        UI.choose(settingsButton("agentsComposite"), Messages.QueueView_columns_label,
                Messages.QueueView_penalty_column_label);
        assertTrue(agents.getColumn(penalty).getWidth() > 0);
        assertTrue(store.getBoolean("AgentsTablePenaltyColumnVisible.Main.sales"));
        UI.choose(settingsButton("agentsComposite"), Messages.QueueView_reset_to_default_label);
        assertEquals(0, UI.table(view, "agentsTable").getColumn(penalty).getWidth());
    }

    @Test
    public void waitingCallsShowHoldTimeAlarmsGoToTheOperatorAndAreDroppedAndDragged()
    {
        Table calls = UI.table(view, "callsTable");
        Extension operator = UI.profile().getSelectedOriginatingExtension();
        Call call = UI.operatorsCall();
        // The dropped operator call becomes a waiting entry keyed by the call's linked channel id.
        UI.dropOn(calls, null, null, CallTransfer.getInstance(), call);
        assertFalse(operator.getCallStack().contains(call));
        Queue.QueueChannel waiting = sales.getChannels().get(call.getLinkedChannelId());
        // The new entry joins at the back: its position equals the number of waiting calls, for
        // example 3 when two were already waiting.
        assertEquals(sales.getChannels().size(), waiting.position);
        assertEquals(waiting.position + "", UI.text(calls, waiting, Messages.QueueView_position_column_label));
        assertEquals("Ida Jonsson", UI.text(calls, waiting, Messages.QueueView_caller_id_name_column_label));
        assertEquals("109", UI.text(calls, waiting, Messages.QueueView_caller_id_number_column_label));

        // The sales queue's hold time alarms: red from two minutes, orange from one.
        int holdTime = UI.column(calls, Messages.QueueView_hold_time_column_label);
        for ( TableItem row : calls.getItems() )
        {
            String[] time = row.getText(holdTime).split(":");
            // Converts hh:mm:ss to seconds: 00:02:05 gives 0*3600 + 2*60 + 5 = 125, which is at
            // least 120, so red is expected; 00:01:30 gives 90, orange; below 60, neither.
            int seconds = Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
            RGB colour = row.getBackground(holdTime).getRGB();
            RGB alarm = seconds >= 120 ? RED : seconds >= 60 ? ORANGE : null;
            assertTrue(row.getText(holdTime) + " " + colour,
                    alarm != null ? alarm.equals(colour) : !colour.equals(RED) && !colour.equals(ORANGE));
        }

        // Clicked in the same form the setup method uses on the queue row, the waiting call leaves
        // the queue, and the operator's newest call is linked to its channel id.
        UI.click(calls, waiting, Messages.QueueView_caller_id_name_column_label, 1, true);
        assertFalse(sales.getChannels().containsKey(waiting.id));
        assertEquals(sales.getChannels().size(), calls.getItemCount());
        call = operator.getCallStack().lastElement();
        assertEquals(waiting.id, call.getLinkedChannelId());
        assertEquals("Ida Jonsson", call.getTalkingToName());

        // The call goes back into the queue so it can be dragged; its new waiting entry is looked
        // up again by link, since the earlier entry has left.
        UI.dropOn(calls, null, null, CallTransfer.getInstance(), call);
        waiting = sales.getChannels().get(call.getLinkedChannelId());
        // The drag from the position cell yields the transfer data, which is then dropped on
        // Alice's name cell.
        Object dragged = UI.drag(calls, waiting, Messages.QueueView_position_column_label,
                QueueCallTransfer.getInstance());
        QueueMember alice = sales.getMembers().get("SIP/101");
        UI.dropOn(UI.table(view, "agentsTable"), alice, Messages.QueueView_name_column_label,
                QueueCallTransfer.getInstance(), dragged);
        assertFalse(sales.getChannels().containsKey(waiting.id));
        call = alice.getExtension().getCallStack().lastElement();
        assertEquals(waiting.id, call.getLinkedChannelId());
        // A queue call dropped on an agent arrives with status QUEUE_LINKED and is hung up
        // afterwards.
        assertEquals(Call.CallStatus.QUEUE_LINKED, call.getCallStatus());
        UI.hangUp(call);
    }

}
