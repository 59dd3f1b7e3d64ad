/*
 * Drives the sales queue's agents table through its widgets and checks both the cell text and the
 * profile model behind it. Before each test the setup method opens the Queues view and hands a
 * click on the sales row, with the detail label, to UI.choose; it stores the detail view and its
 * agents table in fields that the helpers read. The helpers turn a member into cell text, an
 * action button press or a cell menu. The dialog helpers find widgets among a shell's direct
 * children and fire Selection at buttons. The closer Runnable is taken when the instance is built
 * and run after each test, and tests that change Alice's state set it back themselves.
 */
package com.evleren.operatorpanel.queueplugin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.CallTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.draganddrop.ExtensionTransfer;
import com.evleren.operatorpanel.connectioncoreplugin.model.Call;
import com.evleren.operatorpanel.connectioncoreplugin.model.Extension;
import com.evleren.operatorpanel.connectioncoreplugin.model.Profile;
import com.evleren.operatorpanel.connectioncoreplugin.model.Queue;
import com.evleren.operatorpanel.connectioncoreplugin.model.QueueMember;
import com.evleren.operatorpanel.queueplugin.tests.UI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 8, 9, 10 and 12: the agents table of the sales queue's detail view, opened with the Queues view's "Detail"
 * item. Alice (SIP/101, idle) is the agent the tests act on; each test gives her back as it found her. Log off
 * takes David (SIP/104) and Eva (Agent/2001) out of the support queue, whose agents no other test uses. */
public class AgentsTableTest
{

    /**
     * Looked up through Messages, so the checks follow the label the views use; it names the
     * column that is read, clicked and dropped on.
     */
    private static final String NAME = Messages.QueueView_name_column_label;

    /**
     * The column holding each row's buttons; the copy-row check leaves it out of the expected
     * text.
     */
    private static final String ACTIONS = Messages.QueueView_actions_column_label;

    /**
     * JUnit builds a new instance per test, so this runs before the Before method opens anything
     * and is run again in the After method.
     */
    private final Runnable close = UI.closer();

    private final Profile profile = UI.profile();

    private final Queue sales = profile.getQueue("sales");

    /**
     * getMembers is a map keyed by member location, which is why later lookups and the log-off
     * checks use strings such as SIP/101.
     */
    private final QueueMember alice = sales.getMembers().get("SIP/101");

    /**
     * Tests judge transfers by this extension's call stack: a transferred call must leave it, and
     * a dropped extension must add one call to it.
     */
    private final Extension operator = profile.getSelectedOriginatingExtension();

    private QueueDetailView view;

    /**
     * queues is the Queues view's table, reused to open menus on other queue rows; agents is
     * reassigned by the log-off test to the support queue's table.
     */
    private Table queues, agents;

    @Before
    public void openWithTheQueuesViewsDetailItem()
    {
        QueueView queueView = (QueueView) UI.view("queueplugin.views.QueueView", UI.PROFILE);
        UI.page().bringToTop(queueView);
        queues = UI.table(queueView, "table");
        UI.choose(() -> UI.click(queues, sales, NAME, 3, false), Messages.QueueView_detail_label);
        // The detail view's secondary id joins the profile id and the queue name with #$#; the
        // member detail id adds the location the same way.
        view = (QueueDetailView) UI.view("queueplugin.views.QueueDetailView", UI.PROFILE + "#$#sales");
        agents = UI.table(view, "agentsTable");
    }

    @After
    public void closeWhatTheTestOpened()
    {
        close.run();
    }

    private String text(QueueMember member, String column)
    {
        return UI.text(agents, member, column);
    }

    /** The action button that opens the agent menu. */
    private Runnable agentButton(QueueMember member)
    {
        // The lambda reads the agents field when it runs, not when it is built, so in the log-off
        // test it acts on the support table.
        return () -> UI.clickButton(agents, member, ACTIONS, Messages.QueueView_agent_tooltip);
    }

    /** A right-click on the member's cell in the column. */
    private Runnable cellMenu(QueueMember member, String column)
    {
        // Returned unrun so it can be handed to UI.choose together with the labels to pick.
        return () -> UI.click(agents, member, column, 3, false);
    }

    private static <T extends Control> T child(Shell shell, Class<T> type, String text)
    {
        // With a null text, the first child of the requested type matches; otherwise the child is
        // cast to Button and must carry exactly that label, so a text is only meaningful for
        // Button lookups. Only direct children of the shell are searched. If nothing matches, an
        // AssertionError naming the type and text fails the test instead of returning null.
        return Arrays.stream(shell.getChildren()).filter(type::isInstance).map(type::cast)
                .filter(control -> text == null || text.equals(((Button) control).getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no " + type.getSimpleName() + " " + text));
    }

    private static void push(Button button)
    {
        // Calls the Selection listeners synchronously with an empty Event, so no real mouse input
        // or focus is needed.
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Picks the reason in the pause reason dialog the plug-in opened. */
    private static void pickReason(String reason)
    {
        // The dialog is looked up by its title, so this must run after the menu choice that opened
        // it.
        Shell dialog = UI.shell("Pause reason");
        org.eclipse.swt.widgets.List reasons = child(dialog, org.eclipse.swt.widgets.List.class, null);
        // indexOf gives -1 for a reason the list lacks; setSelection then clears the selection,
        // and OK is pressed with nothing chosen.
        reasons.setSelection(reasons.indexOf(reason));
        push(child(dialog, Button.class, "OK"));
    }

    @Test
    public void rowsShowTheMembersButtonsActAndCallsDroppedOnAnAgentAreTransferred()
    {
        assertEquals(sales.getMembers().size(), agents.getItemCount());
        assertEquals("Alice Andersson", text(alice, NAME));
        assertEquals("101", text(alice, Messages.QueueView_extension_column_label));
        assertEquals(Messages.QueueView_available_label, text(alice, Messages.QueueView_agent_status_column_label));
        // 15 of 42 is 0.357, shown to one decimal as 35.7%.
        assertEquals("15/42 (35.7%)", text(alice, Messages.QueueView_calls_taken_column_label));
        // Only the two-digit hh:mm:ss shape is checked, not the value.
        assertTrue(text(alice, Messages.QueueView_idle_time_column_label).matches("\\d\\d:\\d\\d:\\d\\d"));
        // SIP/103 is a paused member, so the status and pause reason columns are checked on her.
        QueueMember cecilia = sales.getMembers().get("SIP/103");
        assertEquals(Messages.QueueView_paused_label, text(cecilia, Messages.QueueView_agent_status_column_label));
        assertEquals(cecilia.getPauseReason(), text(cecilia, Messages.QueueView_pause_reason_column_label));

        // The button is found by its tooltip, which changes with the state: the turn-on text
        // before the first press, the turn-off text before the second.
        UI.clickButton(agents, alice, ACTIONS, Messages.QueueView_turn_on_do_not_disturb);
        assertTrue(alice.getExtension().isDoNotDisturb());
        // While do not disturb is on, the name cell's foreground is pure red, RGB 255, 0, 0.
        assertEquals(new RGB(255, 0, 0), UI.row(agents, alice).getForeground(UI.column(agents, NAME)).getRGB());
        UI.clickButton(agents, alice, ACTIONS, Messages.QueueView_turn_off_do_not_disturb);
        assertFalse(alice.getExtension().isDoNotDisturb());

        // An operator call dropped on Alice's name cell leaves the operator's stack, and her
        // talking-to column then shows the caller.
        Call call = UI.operatorsCall();
        UI.dropOn(agents, alice, NAME, CallTransfer.getInstance(), call);
        assertFalse(operator.getCallStack().contains(call));
        assertEquals("Ida Jonsson", text(alice, Messages.QueueView_talking_to_name_column_label));
        // The transferred call is the newest on Alice's stack; hanging it up keeps it from
        // outliving the test.
        UI.hangUp(alice.getExtension().getCallStack().lastElement());
    }

    @Test
    public void everyAgentsNameShowsAnAvailabilityIconAwayOnesToo()
    {
        // The column index is resolved by label once; every row, whatever its availability, must
        // then carry an image there, and the message names the failing row.
        int name = UI.column(agents, NAME);
        for ( TableItem row : agents.getItems() )
        {
            assertNotNull(row.getText(name) + " has no availability icon", row.getImage(name));
        }
    }

    @Test
    public void transferTypeAskOffersBlindAndAssistedTransfer()
    {
        // The transfer type is read from the other-extensions plug-in's preference store, so it is
        // changed there and not in this plug-in's store.
        IPreferenceStore transfer = com.evleren.operatorpanel.otherextensionsplugin.Activator.getDefault()
                .getPreferenceStore();
        // The finally block restores the default even when an assertion fails, so later drops are
        // not left asking.
        transfer.setValue("transferType", "ask");
        try
        {
            // Each pass makes a fresh operator call, because the previous one has already left the
            // operator.
            for ( String choice : List.of(Messages.QueueView_blind_transfer, Messages.QueueView_assisted_transfer) )
            {
                Call call = UI.operatorsCall();
                UI.choose(() -> UI.dropOn(agents, alice, NAME, CallTransfer.getInstance(), call), choice);
                assertFalse(choice, operator.getCallStack().contains(call));
                // Both transfer kinds must end with Alice's newest call linked to the same channel
                // as the dropped call.
                assertEquals(choice, call.getLinkedChannelId(),
                        alice.getExtension().getCallStack().lastElement().getLinkedChannelId());
            }
        }
        finally
        {
            transfer.setToDefault("transferType");
            // Hangs up every call still on Alice's stack, including one from a pass that failed
            // midway.
            UI.hangUp(alice.getExtension().getCallStack().toArray(new Call[0]));
        }
    }

    @Test
    public void anExtensionDroppedOnAnAgentCallsTheAgent()
    {
        // The size is taken before the drop so that the new call is counted relative to it: with 1
        // call before, 2 are expected after.
        int calls = operator.getCallStack().size();
        UI.dropOn(agents, alice, NAME, ExtensionTransfer.getInstance(), operator);
        assertEquals(calls + 1, operator.getCallStack().size());
        Call call = operator.getCallStack().lastElement();
        assertEquals("Alice Andersson", call.getTalkingToName());
        UI.hangUp(call);
    }

    @Test
    public void agentMenuPausesWithAChosenReasonChangesTheReasonAndUnpauses()
    {
        // While the profile has pause reasons, pausing opens the reason dialog, which pickReason
        // answers.
        UI.choose(agentButton(alice), Messages.QueueView_pause_label);
        pickReason("Meeting");
        assertTrue(alice.isPaused());
        assertEquals(Messages.QueueView_paused_label, text(alice, Messages.QueueView_agent_status_column_label));
        assertEquals("Meeting", text(alice, Messages.QueueView_pause_reason_column_label));

        // Changing the reason goes through its own menu item and the same dialog.
        UI.choose(agentButton(alice), Messages.QueueView_set_pause_reason_label);
        pickReason("Training");
        assertEquals("Training", text(alice, Messages.QueueView_pause_reason_column_label));

        // The pause item is chosen again on a paused agent; it unpauses her and empties the reason
        // cell.
        UI.choose(agentButton(alice), Messages.QueueView_pause_label);
        assertFalse(alice.isPaused());
        assertEquals(Messages.QueueView_available_label, text(alice, Messages.QueueView_agent_status_column_label));
        assertEquals("", text(alice, Messages.QueueView_pause_reason_column_label));
    }

    @Test
    public void withoutPauseReasonsTheAgentIsPausedAtOnce()
    {
        // The reasons are copied before the live list is cleared; the finally block adds them back
        // in their former order, even on failure.
        List<String> reasons = new ArrayList<String>(profile.getPauseReasons());
        profile.getPauseReasons().clear();
        try
        {
            UI.choose(agentButton(alice), Messages.QueueView_pause_label);
            assertTrue(alice.isPaused());
            // No shell titled Pause reason may be open after the choice.
            assertFalse(Arrays.stream(Display.getCurrent().getShells())
                    .anyMatch(shell -> "Pause reason".equals(shell.getText())));
            assertEquals(Messages.QueueView_paused_label, text(alice, Messages.QueueView_agent_status_column_label));
        }
        finally
        {
            profile.getPauseReasons().addAll(reasons);
            // She is unpaused only if the pause took place, so a failure before it leaves her
            // untouched.
            if ( alice.isPaused() )
            {
                profile.pauseUnpauseQueueMemberAction("sales", "SIP/101", "101", "");
            }
        }
    }

    @Test
    public void logOffTakesADynamicAndAStaticAgentOutOfTheQueue()
    {
        Queue support = profile.getQueue("support");
        // The Queues view is brought forward again, since the setup method opened the sales detail
        // view after it.
        UI.page().bringToTop(UI.view("queueplugin.views.QueueView", UI.PROFILE));
        UI.choose(() -> UI.click(queues, support, NAME, 3, false), Messages.QueueView_detail_label);
        // From here on agents holds the support table, and agentButton acts on it.
        agents = UI.table(UI.view("queueplugin.views.QueueDetailView", UI.PROFILE + "#$#support"), "agentsTable");
        for ( String location : List.of("SIP/104", "Agent/2001") )
        {
            QueueMember member = support.getMembers().get(location);
            UI.choose(agentButton(member), Messages.QueueView_log_off_label);
            assertFalse(location, support.getMembers().containsKey(location));
            // Rows are matched by the identity of their data against the member, so the row must
            // be gone, not merely relabelled.
            assertFalse(location, Arrays.stream(agents.getItems()).anyMatch(row -> row.getData() == member));
        }
    }

    @Test
    public void penaltyTakesDigitsOnlyAndRefusesAnEmptyValue()
    {
        // The old penalty is kept to show that refused input leaves it alone and to restore it at
        // the end.
        int penalty = alice.getPenalty();
        UI.choose(agentButton(alice), Messages.QueueView_penalty_label);
        Shell dialog = UI.shell(Messages.QueueView_penalty_label);
        Text field = child(dialog, Text.class, null);
        Button set = child(dialog, Button.class, Messages.QueueView_set_penalty_label);
        field.setText("high");
        // Letters are refused: the field keeps the current penalty as its plain decimal text.
        assertEquals(String.valueOf(penalty), field.getText());
        field.setText("");
        push(set);
        // An empty value makes Set do nothing: the shell stays undisposed and the penalty is
        // unchanged.
        assertFalse(dialog.isDisposed());
        assertEquals(penalty, alice.getPenalty());
        field.setText("7");
        push(set);
        assertTrue(dialog.isDisposed());
        assertEquals(7, alice.getPenalty());
        // Restored through the profile, with arguments extension number then queue name, the
        // reverse of the order pauseUnpauseQueueMemberAction takes.
        profile.setAgentPenaltyAction("101", "sales", penalty);
    }

    @Test
    public void cellMenuSetsAvailabilityEditsTheStatusNoteAndOpensTheMemberDetail()
    {
        Extension extension = alice.getExtension();
        String availability = Messages.QueueView_availability_column_label;
        // The availability label and then a status name form the path handed to UI.choose; the
        // model keeps the status under the same name.
        UI.choose(cellMenu(alice, NAME), availability, "Out to lunch");
        assertEquals("Out to lunch", extension.getUserAvailabilityStatus().getName());
        // Choosing the available label sets the status named Available, returning Alice to it.
        UI.choose(cellMenu(alice, NAME), availability, Messages.QueueView_available_label);
        assertEquals("Available", extension.getUserAvailabilityStatus().getName());

        String note = extension.getNote();
        UI.choose(cellMenu(alice, NAME), Messages.QueueView_note_label);
        // The note window's title carries the extension number, here 101.
        Shell window = UI.shell("Status note 101");
        child(window, Text.class, null).setText("Back at three");
        push(child(window, Button.class, "Save"));
        assertEquals("Back at three", extension.getNote());
        // The old note is put back directly on the extension, without the window.
        extension.setNote(note);

        UI.choose(cellMenu(alice, NAME), Messages.QueueView_detail_label);
        // The part name shows the location and then the queue in parentheses.
        assertEquals("SIP/101 (sales)", ((MemberDetailView) UI.view("queueplugin.views.MemberDetailView",
                UI.PROFILE + "#$#sales#$#SIP/101")).getPartName());
    }

    @Test
    public void copyCellAndCopyRowPutWhatATableShowsOnTheClipboard()
    {
        String extension = Messages.QueueView_extension_column_label;
        UI.choose(cellMenu(alice, extension), Messages.QueueView_copy_cell_label);
        // Copy cell places only that cell's text on the clipboard, here Alice's extension 101.
        assertEquals("101", UI.clipboard());
        UI.choose(cellMenu(alice, extension), Messages.QueueView_copy_row_label);
        StringBuilder shown = new StringBuilder();
        // The expected text follows the displayed column order from getColumnOrder, not creation
        // order. It skips hidden columns of width 0, columns without a header, and the actions
        // column.
        for ( int index : agents.getColumnOrder() )
        {
            TableColumn column = agents.getColumn(index);
            if ( column.getWidth() > 0 && !column.getText().isEmpty() && !column.getText().equals(ACTIONS) )
            {
                // Each kept column adds header, colon, cell text and a space; for columns A and B
                // this gives "A:a B:b " before trimming.
                shown.append(column.getText()).append(':').append(UI.row(agents, alice).getText(index)).append(' ');
            }
        }
        String time = "\\d\\d:\\d\\d:\\d\\d";
        // Every hh:mm:ss value is replaced by the word time on both sides, so time cells read at
        // different moments still compare equal.
        assertEquals(shown.toString().trim().replaceAll(time, "time"), UI.clipboard().replaceAll(time, "time"));

        // Any waiting call of sales will do, but there must be one: next() throws
        // NoSuchElementException on an empty map.
        Queue.QueueChannel waiting = sales.getChannels().values().iterator().next();
        String number = Messages.QueueView_caller_id_number_column_label;
        UI.choose(() -> UI.click(UI.table(view, "callsTable"), waiting, number, 3, false),
                Messages.QueueView_copy_cell_label);
        assertEquals(waiting.callerIdNumber, UI.clipboard());

        UI.page().bringToTop(UI.view("queueplugin.views.QueueView", UI.PROFILE));
        // Copy cell also works in the Queues view, where the name cell of the sales row copies
        // sales.
        UI.choose(() -> UI.click(queues, sales, NAME, 3, false), Messages.QueueView_copy_cell_label);
        assertEquals("sales", UI.clipboard());
    }

}
