/*
 * Builds a popup menu of table display settings for a QueueView and opens it each time the action
 * runs. The menu is created inside a synchronous UI-thread block. Every check and radio item takes
 * its initial state from the view's getters, and its listener writes the change back through the
 * matching setter. Toggle listeners invert the view's current value rather than reading the item's
 * own selection. The menu is rebuilt on every run, so it always reflects the view's settings at
 * the moment it opens.
 */
package com.evleren.operatorpanel.queueplugin.views;

import com.evleren.operatorpanel.queueplugin.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Push-style action with no state of its own beyond the target view; all settings live in the
 * QueueView and are only read and written through it.
 */
public class TableSettingsAction extends Action {
	
	/**
	 * Assigned once in the constructor and used by every listener created in run, so all menu
	 * changes go to this one view.
	 */
	private QueueView view = null;
	
	/**
	 * Creates a {@link TableSettingsAction} instance for the given {@link QueueView}.
	 * @param view the view
	 * @param text the label
	 */
	public TableSettingsAction(QueueView view, String text) {
		// AS_PUSH_BUTTON means the action itself keeps no checked state; check marks exist only on
		// the menu items built in run.
		super(text, AS_PUSH_BUTTON);
		this.view = view;
		// The icon is resolved through the plug-in's Activator using a path relative to the
		// bundle.
		this.setImageDescriptor(Activator.getImageDescriptor("/icons/table_settings.png"));
	}
	
	/**
	 * Each call creates a new Shell and Menu, so menus from earlier runs are never reused or
	 * updated.
	 */
	@Override
	public void run() {
		// syncExec runs the block on the display's UI thread and blocks the calling thread until
		// it finishes, which lets run be invoked from any thread while all widget creation stays
		// on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// A popup Menu needs a parent Shell; this one is created only to own the menu.
				Shell s = new Shell(Display.getDefault());
				final Menu m = new Menu(s, SWT.POP_UP);
				// The helper receives the menu, not the shell s.
				QueueView.disposeShellWhenHidden(m);
				final MenuItem columns = new MenuItem(m, SWT.CASCADE);
				columns.setText(Messages.QueueView_columns_label);
				// The child menu takes the popup as its parent and is attached to the cascade item
				// with setMenu, so it opens as a submenu of the columns entry.
				final Menu columnsMenu = new Menu(m);
				columns.setMenu(columnsMenu);
				final MenuItem nameColumn = new MenuItem(columnsMenu, SWT.CHECK);
				nameColumn.setText(Messages.QueueView_name_column_label);
				// Reading the view here only sets the check mark; opening the menu changes nothing
				// in the view.
				nameColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.NAME));
				nameColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// The new state is computed by negating the view's current value, not from
						// nameColumn.getSelection(). Both agree because the item was initialised
						// from the same value, e.g. visible true shows checked and a click sets it
						// to false. Every column item below follows this pattern with its own
						// ColumnType.
						view.setColumnVisible(QueueView.ColumnType.NAME, !view.isColumnVisible(QueueView.ColumnType.NAME));
					}
				});
				final MenuItem extensionColumn = new MenuItem(columnsMenu, SWT.CHECK);
				extensionColumn.setText(Messages.QueueView_extension_column_label);
				extensionColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.EXTENSION));
				extensionColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setColumnVisible(QueueView.ColumnType.EXTENSION, !view.isColumnVisible(QueueView.ColumnType.EXTENSION));
					}
				});
				final MenuItem callsColumn = new MenuItem(columnsMenu, SWT.CHECK);
				callsColumn.setText(Messages.QueueView_calls_column_label);
				callsColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.CALLS));
				callsColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setColumnVisible(QueueView.ColumnType.CALLS, !view.isColumnVisible(QueueView.ColumnType.CALLS));
					}
				});
				final MenuItem agentsColumn = new MenuItem(columnsMenu, SWT.CHECK);
				agentsColumn.setText(Messages.QueueView_members_column_label);
				agentsColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.AGENTS));
				agentsColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setColumnVisible(QueueView.ColumnType.AGENTS, !view.isColumnVisible(QueueView.ColumnType.AGENTS));
					}
				});
				final MenuItem agentsOnCallColumn = new MenuItem(columnsMenu, SWT.CHECK);
				agentsOnCallColumn.setText(Messages.QueueView_agents_on_call_column_label);
				agentsOnCallColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.AGENTS_ON_CALL));
				agentsOnCallColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setColumnVisible(QueueView.ColumnType.AGENTS_ON_CALL, !view.isColumnVisible(QueueView.ColumnType.AGENTS_ON_CALL));
					}
				});
				final MenuItem completedColumn = new MenuItem(columnsMenu, SWT.CHECK);
				completedColumn.setText(Messages.QueueView_completed_column_label);
				completedColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.COMPLETED));
				completedColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setColumnVisible(QueueView.ColumnType.COMPLETED, !view.isColumnVisible(QueueView.ColumnType.COMPLETED));
					}
				});
				final MenuItem abandonedColumn = new MenuItem(columnsMenu, SWT.CHECK);
				abandonedColumn.setText(Messages.QueueView_abandoned_column_label);
				abandonedColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.ABANDONED));
				abandonedColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setColumnVisible(QueueView.ColumnType.ABANDONED, !view.isColumnVisible(QueueView.ColumnType.ABANDONED));
					}
				});
				final MenuItem averageHoldTimeColumn = new MenuItem(columnsMenu, SWT.CHECK);
				averageHoldTimeColumn.setText(Messages.QueueView_average_hold_time_column_label);
				averageHoldTimeColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.AVERAGE_HOLD_TIME));
				averageHoldTimeColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setColumnVisible(QueueView.ColumnType.AVERAGE_HOLD_TIME, !view.isColumnVisible(QueueView.ColumnType.AVERAGE_HOLD_TIME));
					}
				});
				final MenuItem longestCurrentHoldTimeColumn = new MenuItem(columnsMenu, SWT.CHECK);
				longestCurrentHoldTimeColumn.setText(Messages.QueueView_longest_current_hold_time_column_label);
				longestCurrentHoldTimeColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.LONGEST_CURRENT_HOLD_TIME));
				longestCurrentHoldTimeColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setColumnVisible(QueueView.ColumnType.LONGEST_CURRENT_HOLD_TIME, !view.isColumnVisible(QueueView.ColumnType.LONGEST_CURRENT_HOLD_TIME));
					}
				});
				final MenuItem maxCallsColumn = new MenuItem(columnsMenu, SWT.CHECK);
				maxCallsColumn.setText(Messages.QueueView_max_calls_column_label);
				maxCallsColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.MAX_CALLS));
				maxCallsColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setColumnVisible(QueueView.ColumnType.MAX_CALLS, !view.isColumnVisible(QueueView.ColumnType.MAX_CALLS));
					}
				});
				final MenuItem serviceLevelColumn = new MenuItem(columnsMenu, SWT.CHECK);
				serviceLevelColumn.setText(Messages.QueueView_service_level_column_label);
				serviceLevelColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.SERVICE_LEVEL));
				serviceLevelColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setColumnVisible(QueueView.ColumnType.SERVICE_LEVEL, !view.isColumnVisible(QueueView.ColumnType.SERVICE_LEVEL));
					}
				});
				final MenuItem weightColumn = new MenuItem(columnsMenu, SWT.CHECK);
				weightColumn.setText(Messages.QueueView_weight_column_label);
				weightColumn.setSelection(view.isColumnVisible(QueueView.ColumnType.WEIGHT));
				weightColumn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setColumnVisible(QueueView.ColumnType.WEIGHT, !view.isColumnVisible(QueueView.ColumnType.WEIGHT));
					}
				});
				new MenuItem(m, SWT.SEPARATOR);
				final MenuItem fontSize = new MenuItem(m, SWT.CASCADE);
				fontSize.setText(Messages.QueueView_font_size_label);
				final Menu fontSizeMenu = new Menu(m);
				fontSize.setMenu(fontSizeMenu);
				// Offers every second size from the lower limit up to the upper limit inclusive.
				// For example, limits 8 and 14 give 8, 10, 12 and 14pt, while 8 and 13 give 8, 10
				// and 12, so the upper limit is skipped when the difference is odd. A lower limit
				// above the upper one leaves the submenu empty.
				for( int i = view.getFontSizeLowerLimit(); i <= view.getFontSizeUpperLimit(); i += 2 ) {
					// The anonymous listener needs a value that does not change, so the loop
					// counter is copied into fi at each iteration.
					final int fi = i;
					final MenuItem fontSizeItem = new MenuItem(fontSizeMenu, SWT.RADIO);
					fontSizeItem.setText(String.valueOf(i) + "pt");
					// Marks an item only when the current size equals one of the offered values
					// exactly; an odd-stepped or out-of-range size leaves no radio item selected.
					fontSizeItem.setSelection(view.getFontSize() == i);
					fontSizeItem.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent event) {
							view.setFontSize(fi);
						}
					});
				}
				final MenuItem rowHeight = new MenuItem(m, SWT.CASCADE);
				rowHeight.setText(Messages.QueueView_row_height_label);
				final Menu rowHeightMenu = new Menu(m);
				rowHeight.setMenu(rowHeightMenu);
				// The range is fixed here rather than taken from the view: nine items, 10, 15, 20
				// and so on up to 50px. A row height that is not one of these values leaves none
				// of them marked.
				for( int i = 10; i <= 50; i += 5 ) {
					final int fi = i;
					final MenuItem rowHeightItem = new MenuItem(rowHeightMenu, SWT.RADIO);
					rowHeightItem.setText(String.valueOf(i) + "px");
					rowHeightItem.setSelection(view.getRowHeight() == i);
					rowHeightItem.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent event) {
							view.setRowHeight(fi);
						}
					});
				}
				new MenuItem(m, SWT.SEPARATOR);
				final MenuItem showHeader = new MenuItem(m, SWT.CHECK);
				showHeader.setText(Messages.QueueView_show_header_label);
				showHeader.setSelection(view.isHeaderVisible());
				showHeader.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Same inversion pattern as the column items: hidden becomes visible and
						// visible becomes hidden.
						view.setHeaderVisible(!view.isHeaderVisible());
					}
				});
				final MenuItem showLines = new MenuItem(m, SWT.CHECK);
				showLines.setText(Messages.QueueView_show_lines_label);
				showLines.setSelection(view.areLinesVisible());
				showLines.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setLinesVisible(!view.areLinesVisible());
					}
				});
				final MenuItem alternateRowBackground = new MenuItem(m, SWT.CHECK);
				alternateRowBackground.setText(Messages.QueueView_alternate_row_background_label);
				alternateRowBackground.setSelection(view.isAlternateRowBackgroundEnabled());
				alternateRowBackground.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.setAlternateRowBackgroundEnabled(!view.isAlternateRowBackgroundEnabled());
					}
				});
				final MenuItem fitColumns = new MenuItem(m, SWT.CHECK);
				fitColumns.setText(Messages.QueueView_expand_columns_to_fit_table_label);
				fitColumns.setSelection(view.isFitColumnsEnabled());
				fitColumns.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Toggles column fitting on the view. Any resizing follows from the view's
						// setter, not from this menu.
						view.setFitColumnsEnabled(!view.isFitColumnsEnabled());
					}
				});
				// The separator and the two push items below are appended after this call, inside
				// the same UI-thread block.
				m.setVisible(true);
				new MenuItem(m, SWT.SEPARATOR);
				// Push items carry no check state; they just call the view's operation once per
				// click.
				final MenuItem normalizeColumns = new MenuItem(m, SWT.PUSH);
				normalizeColumns.setText(Messages.QueueView_normalize_columns_label);
				normalizeColumns.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						view.normalizeColumns();
					}
				});
				final MenuItem resetToDefaultItem = new MenuItem(m, SWT.PUSH);
				resetToDefaultItem.setText(Messages.QueueView_reset_to_default_label);
				resetToDefaultItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// Because the menu is rebuilt on every run, the restored defaults appear
						// as the check and radio selections the next time it opens.
						view.resetToDefault();
					}
				});
			}
		});
	}
}
