/*
 * Shows the configuration's settings as a two-column table in which only the value column can be
 * edited. A committed edit reaches the model's setValueAt, which writes that one setting to the
 * board and reads all settings back. updateSettings rebuilds the rows on the event thread from the
 * settings map, so the table follows the map's order by name.
 */
package de.brabetix.NazeWiiConf.gui;

import com.jgoodies.forms.layout.FormLayout;

import de.brabetix.NazeWiiConf.NazeWiiConf;
import de.brabetix.NazeWiiConf.gui.widget.NazeConfWidget;

import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import lu.tudor.santec.i18n.Translatrix;

/**
 * The board's settings as a name/value table. A value is a whole number; the user's edit is
 * written to the board.
 */
public class NazeSettingsPanel extends NazeConfWidget {

	private static final long serialVersionUID = 1L;

	private DefaultTableModel settings;

	public NazeSettingsPanel(NazeWiiConf instance) {
		super(Translatrix.__("settingsPanel.title"), instance);
		initGUI();
	}

	@Override
	protected void initGUI() {

		Object[] columns = { Translatrix.__("settingsPanel.name"), Translatrix.__("settingsPanel.value") };
		// An anonymous DefaultTableModel that fixes the column types, limits editing and sends the
		// edits.
		settings = new DefaultTableModel(columns, 0) {

			private static final long serialVersionUID = 1L;

			// JTable's editor for Integer refuses what is not a whole number
			@Override
			public Class<?> getColumnClass(int column) {
				// Column 0 holds names and column 1 values; with Integer, the table's editor
				// rejects "12.5", as the tests check, so setValueAt receives only an Integer.
				return column == 1 ? Integer.class : String.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 1;
			}

			// only the table's editor sets a value; filling the table adds rows
			@Override
			public void setValueAt(Object value, int row, int column) {
				super.setValueAt(value, row, column);
				// The setting's name comes from column 0 of the same row; the read that follows
				// refreshes the configuration, and updateSettings rebuilds the table from it.
				instance.getCommunicator().writeSetting((String) getValueAt(row, 0), (Integer) value);
				instance.getCommunicator().readSettings();
			}
		};

		panelLayout = new FormLayout("fill:pref:grow", "fill:pref:grow");
		setLayout(panelLayout);
		add(new JScrollPane(new JTable(settings)), cc.xy(1, 1));

	}

	public void updateSettings() {
		SwingUtilities.invokeLater(() -> {
			// All rows are dropped first, so repeated reads do not add duplicates; addRow does not
			// pass through setValueAt, so filling sends nothing.
			settings.setRowCount(0);
			for (Map.Entry<String, Integer> setting : instance.getConfiguration().getSettings().entrySet()) {
				settings.addRow(new Object[] { setting.getKey(), setting.getValue() });
			}
		});
	}

}
