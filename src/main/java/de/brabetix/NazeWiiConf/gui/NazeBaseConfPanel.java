/*
 * Lays out ten labelled views in a five-column form with a write-map button and the Defaults and
 * Save buttons, and turns each user action into a communicator write followed by the read that
 * answers it. The update methods copy the shared configuration into the views on the Swing event
 * thread and may be called from any thread. Every write goes through the frame's communicator, so
 * the actions need a connected board. Two guards keep filling the views from echoing back to the
 * board: the mixer box compares against the enabled mixer, and feature boxes act only on clicks.
 */
package de.brabetix.NazeWiiConf.gui;

import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.brabetix.NazeWiiConf.NazeWiiConf;
import de.brabetix.NazeWiiConf.gui.widget.NazeConfWidget;
import de.brabetix.NazeWiiConf.utils.NazeConfiguration;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lu.tudor.santec.i18n.Translatrix;

/**
 * The board's version, status, mixer, channel map and features, with the Defaults and Save
 * buttons. The update methods fill the views from the configuration and send nothing; only the
 * user's changes are written to the board, and read back.
 */
public class NazeBaseConfPanel extends NazeConfWidget {

	private static final long serialVersionUID = 1L;

	private JLabel version = new JLabel();
	private JLabel uptime = new JLabel();
	private JLabel voltage = new JLabel();
	private JLabel sensors = new JLabel();
	private JLabel accHardware = new JLabel();
	private JLabel cycleTime = new JLabel();
	private JLabel i2cErrors = new JLabel();
	private JComboBox<String> mixers = new JComboBox<String>();
	private JTextField map = new JTextField(8);
	private JPanel features = new JPanel(new GridLayout(0, 2));

	public NazeBaseConfPanel(NazeWiiConf instance) {
		super(Translatrix.__("basePanel.title"), instance);
		initGUI();
	}

	@Override
	protected void initGUI() {

		// Column 1 holds the labels, column 3 the views and column 5 the buttons, with 4dlu gaps;
		// rows are appended as the views are added.
		panelLayout = new FormLayout("right:pref, 4dlu, fill:pref:grow, 4dlu, pref");
		setLayout(panelLayout);

		// Labels and views are paired by index, with the key "basePanel." plus the label and row
		// i+1; "map" has index 8, so it sits in row 9.
		String[] labels = { "version", "uptime", "voltage", "sensors", "accHardware", "cycleTime", "i2cErrors", "mixer", "map", "features" };
		JComponent[] views = { version, uptime, voltage, sensors, accHardware, cycleTime, i2cErrors, mixers, map, features };
		for (int i = 0; i < views.length; i++) {
			panelLayout.appendRow(RowSpec.decode("pref"));
			add(new JLabel(Translatrix.__("basePanel." + labels[i])), cc.xy(1, i + 1));
			add(views[i], cc.xy(3, i + 1));
		}

		JButton writeMap = new JButton(Translatrix.__("basePanel.writeMap"));
		// Row 9 is the map row, so the button sits beside the map field.
		add(writeMap, cc.xy(5, 9));
		JButton defaults = new JButton(Translatrix.__("basePanel.defaults"));
		JButton save = new JButton(Translatrix.__("basePanel.save"));
		// Row 11 is added for the two buttons; they are placed with cc.xy(…, 11) below the
		// features grid in row 10.
		panelLayout.appendRow(RowSpec.decode("pref"));
		add(defaults, cc.xy(1, 11));
		add(save, cc.xy(3, 11));

		mixers.addActionListener(e -> {
			Object mixer = mixers.getSelectedItem();
			// filling the box selects the board's own mixer, which is not written back
			if (mixer != null && !mixer.equals(configuration().getEnabledMixer())) {
				// The following read refreshes the configuration's enabled mixer, which the check
				// above compares with, so the box then agrees with the board.
				instance.getCommunicator().writeMixer(mixer.toString());
				instance.getCommunicator().readEnabledMixer();
			}
		});
		// One listener serves both Enter in the field and the button; the text is trimmed before
		// it is sent.
		ActionListener mapWriter = e -> {
			instance.getCommunicator().writeMap(map.getText().trim());
			instance.getCommunicator().readMap();
		};
		map.addActionListener(mapWriter);
		writeMap.addActionListener(mapWriter);
		// Neither Defaults nor Save reads anything afterwards; the tests wait for the reboot
		// status message and press Connect again to read the board.
		defaults.addActionListener(e -> instance.getCommunicator().writeDefaults());
		save.addActionListener(e -> instance.getCommunicator().closeCLI());

	}

	/**
	 * Read through the frame each time rather than kept, so the panel always sees the frame's
	 * configuration.
	 */
	private NazeConfiguration configuration() {
		return instance.getConfiguration();
	}

	public void updateVersion() {
		// Each update queues its work with invokeLater because callers may be off the event
		// thread, and Swing components must only be changed on it.
		SwingUtilities.invokeLater(() -> version.setText(configuration().getVersion()));
	}

	public void updateStatus() {
		SwingUtilities.invokeLater(() -> {
			uptime.setText(String.valueOf(configuration().getUptime()));
			voltage.setText(configuration().getVoltage());
			// Sensor names are joined with single spaces, for example "ACC BARO MAG".
			sensors.setText(String.join(" ", configuration().getAvailableSensors()));
			accHardware.setText(configuration().getAccHardware());
			cycleTime.setText(String.valueOf(configuration().getCycleTime()));
			i2cErrors.setText(String.valueOf(configuration().getI2cErrors()));
		});
	}

	public void updateFeatures() {
		SwingUtilities.invokeLater(() -> {
			// The old boxes are removed first, so reading the feature list again does not add
			// duplicates.
			features.removeAll();
			for (String feature : configuration().getFeatures()) {
				JCheckBox box = new JCheckBox(feature);
				// a check box's action comes from the user's click only, not from setSelected
				box.addActionListener(e -> {
					// Disabling sends the name with a leading "-": unchecking GPS sends "-GPS",
					// checking it sends "GPS".
					instance.getCommunicator().writeFeature(box.isSelected() ? feature : "-" + feature);
					instance.getCommunicator().readEnabledFeatures();
				});
				features.add(box);
			}
			// Needed after removeAll and add so the grid lays out its new check boxes.
			features.revalidate();
		});
		// This queues its task after the rebuild task above, so the event thread ticks boxes that
		// already exist.
		updateEnabledFeatures();
	}

	public void updateEnabledFeatures() {
		SwingUtilities.invokeLater(() -> {
			// Boxes are matched by their text, and any feature absent from the enabled list is
			// unticked.
			for (Component box : features.getComponents()) {
				((JCheckBox) box).setSelected(configuration().getEnabledFeatures().contains(((JCheckBox) box).getText()));
			}
		});
	}

	public void updateMixers() {
		SwingUtilities.invokeLater(() -> mixers.setModel(new DefaultComboBoxModel<String>(configuration().getMixers())));
		// Queued after the model replacement, so the selection is looked up among the new items.
		updateSelectedMixer();
	}

	public void updateSelectedMixer() {
		// A non-editable combo box ignores an item that is not in its model, so an enabled mixer
		// missing from the list leaves the old selection shown.
		SwingUtilities.invokeLater(() -> mixers.setSelectedItem(configuration().getEnabledMixer()));
	}

	public void updateMap() {
		SwingUtilities.invokeLater(() -> map.setText(configuration().getMap()));
	}

}
