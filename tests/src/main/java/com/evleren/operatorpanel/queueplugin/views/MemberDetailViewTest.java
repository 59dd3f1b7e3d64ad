/*
 * Opens Alice's member detail view through clicks on the sales row of the Queues view and then on
 * her row in the sales detail view, and checks its calls table against her extension's call stack.
 * Both tests start from openAlicesDetail, and the closer Runnable taken at construction is run
 * after each. The first test moves calls in and out of the view by drops, action buttons and a row
 * click, and hangs up the operator-side calls it made. The second drives the settings button
 * beside the calls table and checks the preference it writes.
 */
package com.evleren.operatorpanel.queueplugin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.CallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.ExtensionTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.queueplugin.Activator;
import com.evleren.operatorpanel.queueplugin.tests.UI;

import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;

/** Job 11: the member detail view of Alice (SIP/101), opened by a double-click in the sales queue's agents table. */
public class MemberDetailViewTest
{

    /**
     * Here NAME is the caller id name column of the calls table, not the agent name column used by
     * the agents table tests.
     */
    private static final String NAME = Messages.QueueView_caller_id_name_column_label;

    private final Runnable close = UI.closer();

    @After
    public void closeWhatTheTestOpened()
    {
        close.run();
    }

    private final Queue sales = UI.profile().getQueue("sales");

    private final QueueMember alice = sales.getMembers().get("SIP/101");

    /**
     * The views are looked up in the order the clicks open them; the member view's id extends the
     * queue view's id with the location SIP/101.
     */
    private MemberDetailView openAlicesDetail()
    {
        QueueView queues = (QueueView) UI.view("queueplugin.views.QueueView", UI.PROFILE);
        UI.page().bringToTop(queues);
        UI.click(UI.table(queues, "table"), sales, Messages.QueueView_name_column_label, 1, true);
        Object detail = UI.view("queueplugin.views.QueueDetailView", UI.PROFILE + "#$#sales");
        UI.click(UI.table(detail, "agentsTable"), alice, Messages.QueueView_name_column_label, 1, true);
        return (MemberDetailView) UI.view("queueplugin.views.MemberDetailView", UI.PROFILE + "#$#sales#$#SIP/101");
    }

    @Test
    public void showsTheAgentsCallsTakesDropsRecordsBargesAndTransfersToTheOperator()
    {
        Extension operator = UI.profile().getSelectedOriginatingExtension();
        MemberDetailView view = openAlicesDetail();
        assertEquals("SIP/101 (sales)", view.getPartName());
        Table calls = UI.table(view, "callsTable");
        // One row per call on Alice's extension.
        assertEquals(alice.getExtension().getCallStack().size(), calls.getItemCount());

        // The agent's own extension dropped on its calls: it does not call itself.
        int own = alice.getExtension().getCallStack().size();
        UI.dropOn(calls, null, null, ExtensionTransfer.getInstance(), alice.getExtension());
        assertEquals(own, alice.getExtension().getCallStack().size());

        Call dropped = UI.operatorsCall();
        UI.dropOn(calls, null, null, CallTransfer.getInstance(), dropped);
        // The dropped operator call lands as Alice's newest call, linked to the same channel.
        Call call = alice.getExtension().getCallStack().lastElement();
        assertEquals(dropped.getLinkedChannelId(), call.getLinkedChannelId());
        assertEquals("Ida Jonsson", UI.text(calls, call, NAME));
        assertEquals("109", UI.text(calls, call, Messages.QueueView_caller_id_number_column_label));
        // Talk time must lie between 00:00:00 and 00:00:09, as the call has only just arrived.
        assertTrue(UI.text(calls, call, Messages.QueueView_talk_time_column_label).matches("00:00:0\\d"));

        UI.clickButton(calls, call, Messages.QueueView_actions_column_label, Messages.QueueView_record_tooltip);
        assertTrue(call.isRecording());
        UI.clickButton(calls, call, Messages.QueueView_actions_column_label, Messages.QueueView_barge_tooltip);
        Call barged = operator.getCallStack().lastElement();
        // Barging adds an operator call whose linked channel id is the id of Alice's call itself.
        assertEquals(call.getId(), barged.getLinkedChannelId());

        // A row click in the same form that opened the views moves the call from Alice to the
        // operator, and the table shrinks with her stack.
        UI.click(calls, call, NAME, 1, true);
        assertFalse(alice.getExtension().getCallStack().contains(call));
        assertEquals(alice.getExtension().getCallStack().size(), calls.getItemCount());
        Call back = operator.getCallStack().lastElement();
        assertEquals(call.getLinkedChannelId(), back.getLinkedChannelId());
        // Both operator-side calls, the barge and the returned call, are hung up.
        UI.hangUp(barged, back);
    }

    @Test
    public void callsTableSettingsMenuAppliesAndKeepsASetting()
    {
        MemberDetailView view = openAlicesDetail();
        // The settings button is the first Canvas among the calls table's siblings, found through
        // the table's parent composite.
        Canvas button = (Canvas) Arrays.stream(UI.<Composite> field(view, "callsTable").getParent().getChildren())
                .filter(Canvas.class::isInstance).findFirst().orElseThrow();
        // A Canvas has no Selection event, so the press is sent as MouseDown straight to its
        // listeners.
        Runnable settings = () -> button.notifyListeners(SWT.MouseDown, new Event());
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        // The key joins a setting name with the profile, queue and member location, so this
        // member's view has its own entry.
        String visible = "AgentsCallsTableNumberColumnVisible." + UI.PROFILE + ".sales.SIP/101";
        Table calls = UI.table(view, "callsTable");
        int number = UI.column(calls, Messages.QueueView_caller_id_number_column_label);
        UI.choose(settings, Messages.QueueView_columns_label, Messages.QueueView_caller_id_number_column_label);
        // Choosing the visible column hides it: width 0, and the stored flag becomes false.
        assertEquals(0, calls.getColumn(number).getWidth());
        assertFalse(store.getBoolean(visible));

        UI.choose(settings, Messages.QueueView_reset_to_default_label);
        // After reset the column is shown again and the flag reads true.
        assertTrue(UI.table(view, "callsTable").getColumn(number).getWidth() > 0);
        assertTrue(store.getBoolean(visible));
    }

}
