/*
 * Drives the real frame through its Swing components, found by type and by their order in the
 * component tree. Tests that need a board run the Python script stubs/naze32.py, whose first
 * output line is the port path, and then press Connect as a user does. Answers and event-thread
 * work arrive asynchronously, so the tests poll with await or flush the event queue with an empty
 * invokeAndWait before they assert. Several lookups depend on the layout order: the first combo
 * box is the port chooser and the second is the mixer box, and the status label is the fourth
 * child of the content pane.
 */
package de.brabetix.NazeWiiConf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.brabetix.NazeWiiConf.gui.NazeBaseConfPanel;
import de.brabetix.NazeWiiConf.gui.NazeSettingsPanel;
import de.brabetix.NazeWiiConf.utils.NazeCommunicator;
import de.brabetix.NazeWiiConf.utils.NazeConfiguration;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lu.tudor.santec.i18n.Translatrix;

import org.junit.After;
import org.junit.Test;

public class NazeWiiConfTest {

	private Process board;
	private NazeWiiConf app;

	@After
	public void tearDown() {
		// Only the tests that connect start the board process; it is ended before the frame is
		// disposed.
		if (board != null) {
			board.destroy();
		}
		app.dispose();
	}

	@Test
	public void startShowsMenusPortChooserPanelsAndStatusLine() throws Exception {
		NazeWiiConf.main(new String[0]);
		// main only queues the frame's creation on the event thread, so the test waits until it
		// exists and is showing.
		await(() -> NazeWiiConf.getInstance() != null && NazeWiiConf.getInstance().isShowing());
		app = NazeWiiConf.getInstance();
		assertEquals("NazeWiiConf " + NazeWiiConf.VERSION, app.getTitle());
		assertEquals(3, app.getJMenuBar().getMenuCount());
		// Index 0 is the port chooser, because the port panel is added to the frame before the
		// panels that hold the mixer box.
		assertTrue(find(app, JComboBox.class).get(0).isEditable());
		assertEquals(1, find(app, NazeBaseConfPanel.class).size());
		assertEquals(1, find(app, NazeSettingsPanel.class).size());
		assertEquals(" ", statusLine().getText());
	}

	@Test
	public void storedLocaleIsTheOneTheStartUsesAndTheMenuBuildsInIt() throws Exception {
		app = new NazeWiiConf();
		Locale stored = app.getLocale();
		try {
			for (Locale locale : new Locale[] { Locale.GERMANY, Locale.US }) {
				app.setLocale(locale.getLanguage(), locale.getCountry());
				// A new frame reads the preferences exactly as the next start would.
				NazeWiiConf restarted = new NazeWiiConf();
				assertEquals(locale, restarted.getLocale());
				// The text of menu 0 shows which bundle was loaded: "Settings" for US,
				// "Einstellungen" for Germany.
				assertEquals(locale == Locale.US ? "Settings" : "Einstellungen", restarted.getJMenuBar().getMenu(0).getText());
				restarted.dispose();
			}
		} finally {
			app.setLocale(stored.getLanguage(), stored.getCountry());
		}
		Properties english = new Properties();
		Properties german = new Properties();
		english.load(getClass().getResourceAsStream("/translations/NazeWiiConf.properties"));
		german.load(getClass().getResourceAsStream("/translations/NazeWiiConf_de.properties"));
		// Equal key sets and no empty value mean neither language shows a bare key or a blank
		// label.
		assertEquals(english.keySet(), german.keySet());
		assertFalse(english.containsValue("") || german.containsValue(""));
	}

	@Test
	public void licenseShowsTheLicenseText() {
		app = new NazeWiiConf();
		app.getJMenuBar().getMenu(2).getItem(0).doClick();
		// The dialog opened by the menu item is taken as the frame's last owned window.
		assertTrue(find(lastDialog(), JTextArea.class).get(0).getText().startsWith("MIT License"));
	}

	@Test
	public void aboutShowsVersionAndMessage() {
		app = new NazeWiiConf();
		app.getJMenuBar().getMenu(2).getItem(1).doClick();
		List<JLabel> labels = find(lastDialog(), JLabel.class);
		assertTrue(labels.get(0).getText().contains(NazeWiiConf.VERSION));
		assertTrue(labels.get(2).getText().contains("Naze32"));
	}

	@Test
	public void connectReadsTheBoardIntoThePanels() throws Exception {
		NazeConfiguration configuration = connect();
		assertTrue(configuration.getVersion().contains("version"));
		assertEquals("118 * 0.1V", configuration.getVoltage());
		assertEquals(Arrays.asList("ACC", "BARO", "MAG"), configuration.getAvailableSensors());
		assertEquals("MPU6050", configuration.getAccHardware());
		assertEquals(3500, configuration.getCycleTime());
		assertEquals(0, configuration.getI2cErrors());
		assertEquals(Integer.valueOf(1850), configuration.getSettings().get("maxthrottle"));
		assertEquals(9, configuration.getFeatures().size());
		assertEquals(Arrays.asList("MOTOR_STOP"), configuration.getEnabledFeatures());
		assertEquals(11, configuration.getMixers().size());
		assertEquals("QUADX", configuration.getEnabledMixer());
		// Six rows is the number of settings the board script sends; the wait is needed because
		// rows and boxes are added on the event thread after the values have been parsed.
		await(() -> find(app, JTable.class).get(0).getRowCount() == 6 && checkBox("MOTOR_STOP").isSelected());
		assertTrue(find(app, JTextField.class).stream().anyMatch(field -> field.getText().equals("AETR1234")));
		// Index 1 is the mixer box, which must show the enabled mixer.
		assertEquals("QUADX", find(app, JComboBox.class).get(1).getSelectedItem());
		// filling the views wrote nothing back
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(" ", statusLine().getText());
	}

	@Test
	public void aPortThatCannotBeOpenedOnlyGivesAMessage() throws Exception {
		app = new NazeWiiConf();
		// An empty name and a path that does not exist both fail in the port's constructor.
		for (String name : new String[] { "", "/dev/no-such-port" }) {
			find(app, JComboBox.class).get(0).setSelectedItem(name);
			button("connect").doClick();
			// Flushes the status text that the logger queued with invokeLater.
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals(Translatrix.__("connect.failed") + " " + name, statusLine().getText());
			// A failed open leaves no communicator, so the next press tries again.
			assertNull(app.getCommunicator());
		}
	}

	@Test
	public void featureChangesAreWrittenAndReadBack() throws Exception {
		NazeConfiguration configuration = connect();
		// The feature boxes are built on the event thread after the feature list has been read.
		await(() -> checkBox("GPS") != null);
		// doClick fires the box's action, as a user's click does; each of the two clicks sends a
		// write and a read, and the test waits for the final state, GPS alone.
		checkBox("GPS").doClick();
		checkBox("MOTOR_STOP").doClick();
		await(() -> configuration.getEnabledFeatures().equals(Arrays.asList("GPS")));
		await(() -> checkBox("GPS").isSelected() && !checkBox("MOTOR_STOP").isSelected());
	}

	@Test
	public void chosenMixerIsWrittenAndReadBack() throws Exception {
		NazeConfiguration configuration = connect();
		// Selecting in code fires the box's listener, and TRI differs from the enabled QUADX, so
		// it is written.
		find(app, JComboBox.class).get(1).setSelectedItem("TRI");
		await(() -> "TRI".equals(configuration.getEnabledMixer()));
	}

	@Test
	public void channelMapIsWrittenAndReadBack() throws Exception {
		NazeConfiguration configuration = connect();
		// Index 0 is the editor field inside the editable port chooser, so index 1 is the map
		// field.
		await(() -> find(app, JTextField.class).get(1).getText().equals("AETR1234"));
		find(app, JTextField.class).get(1).setText("TAER1234");
		// postActionEvent acts like Enter, which runs the map's write-and-read listener.
		find(app, JTextField.class).get(1).postActionEvent();
		await(() -> "TAER1234".equals(configuration.getMap()));
	}

	@Test
	public void settingsTableTakesWholeNumbersAndWritesThem() throws Exception {
		NazeConfiguration configuration = connect();
		JTable table = find(app, JTable.class).get(0);
		await(() -> table.getRowCount() == 6);
		assertFalse(table.editCellAt(0, 0));
		assertTrue(table.editCellAt(0, 1));
		((JTextField) table.getEditorComponent()).setText("12.5");
		// The Integer editor refuses "12.5", so editing does not stop and nothing is written.
		assertFalse(table.getCellEditor().stopCellEditing());
		((JTextField) table.getEditorComponent()).setText("3000");
		// The committed value reaches setValueAt for row 0, which holds looptime, the first name
		// in sorted order.
		assertTrue(table.getCellEditor().stopCellEditing());
		await(() -> Integer.valueOf(3000).equals(configuration.getSettings().get("looptime")));
	}

	@Test
	public void defaultsResetTheBoard() throws Exception {
		NazeConfiguration configuration = connect();
		find(app, JComboBox.class).get(1).setSelectedItem("TRI");
		await(() -> "TRI".equals(configuration.getEnabledMixer()));
		button("basePanel.defaults").doClick();
		// Defaults makes the board report a reboot; the test waits for that message before
		// connecting again.
		await(() -> statusLine().getText().equals(Translatrix.__("nazeCommunicator.reboot")));
		button("connect").doClick();
		// The mixer changed to TRI above is back to QUADX once the reads have run again.
		await(() -> "QUADX".equals(configuration.getEnabledMixer()));
	}

	@Test
	public void saveLeavesTheCliAndConnectEntersItAgain() throws Exception {
		NazeConfiguration configuration = connect();
		button("basePanel.save").doClick();
		await(() -> statusLine().getText().equals(Translatrix.__("nazeCommunicator.reboot")));
		// The map is cleared so the wait below can only pass on a fresh read.
		configuration.setMap(null);
		button("connect").doClick();
		await(() -> "AETR1234".equals(configuration.getMap()));
	}

	@Test
	public void settingsBlockEndsAtTheNextLineHoldingHash() throws Exception {
		app = new NazeWiiConf();
		// No port is given and the communicator is not started; lines are fed straight to
		// dataReceived.
		NazeCommunicator communicator = new NazeCommunicator(find(app, NazeBaseConfPanel.class).get(0),
				find(app, NazeSettingsPanel.class).get(0), app.getConfiguration(), null);
		communicator.dataReceived("Current settings:");
		communicator.dataReceived("looptime = 3000");
		// Flushes the event queue to show that a setting line alone adds no row yet.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(0, find(app, JTable.class).get(0).getRowCount());
		// the echoed command ends the block and is no setting
		communicator.dataReceived("# set looptime=2000");
		SwingUtilities.invokeAndWait(() -> {});
		// Only the # line ends the block and brings the one collected setting into the table.
		assertEquals(1, find(app, JTable.class).get(0).getRowCount());
		assertEquals(Integer.valueOf(3000), app.getConfiguration().getSettings().get("looptime"));
	}

	/**
	 * Starts the board stand-in, connects to it as a user does and waits for the last read.
	 */
	private NazeConfiguration connect() throws Exception {
		// Needs python3 on the path and a working directory that contains stubs/naze32.py.
		board = new ProcessBuilder("python3", "stubs/naze32.py").start();
		// Blocks until the script prints the port path as its first line.
		String path = new BufferedReader(new InputStreamReader(board.getInputStream())).readLine();
		app = new NazeWiiConf();
		find(app, JComboBox.class).get(0).setSelectedItem(path);
		button("connect").doClick();
		// The map is read last, so a non-null map means the whole read series has been parsed.
		await(() -> app.getConfiguration().getMap() != null);
		return app.getConfiguration();
	}

	private JLabel statusLine() {
		// The status label is the fourth component added, after the port panel and the two panels.
		return (JLabel) app.getContentPane().getComponent(3);
	}

	private Window lastDialog() {
		Window[] dialogs = app.getOwnedWindows();
		return dialogs[dialogs.length - 1];
	}

	private JButton button(String key) {
		// Buttons are matched by their translated text; get() throws when no button has it.
		return find(app, JButton.class).stream().filter(button -> button.getText().equals(Translatrix.__(key))).findFirst().get();
	}

	private JCheckBox checkBox(String feature) {
		// Gives null when no box exists yet, so await can keep polling.
		return find(app, JCheckBox.class).stream().filter(box -> box.getText().equals(feature)).findFirst().orElse(null);
	}

	/**
	 * Depth-first, each component before its children, in the order they were added, which the
	 * index-based lookups above depend on.
	 */
	private static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 tries 50 ms apart, about five seconds, after which the final assert fails the
		// test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

}
