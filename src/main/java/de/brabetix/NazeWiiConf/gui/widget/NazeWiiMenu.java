/*
 * Builds the main window's menu bar with settings, help and info menus, whose labels and mnemonics
 * come from Translatrix keys. The constructor runs the three init methods to create the menus. It
 * then adds them, settings first, help second and info last, to a separate JMenuBar kept in the
 * bar field, which getBar returns; the menus are not added to this object itself. Item listeners
 * act on the NazeWiiConf parent: the language items change its locale and may restart it, and the
 * info dialogs are centred on it.
 */
package de.brabetix.NazeWiiConf.gui.widget;

import de.brabetix.NazeWiiConf.NazeWiiConf;
import de.brabetix.NazeWiiConf.utils.Icons;
import de.brabetix.NazeWiiConf.utils.NazeWiiLogger;
import de.brabetix.NazeWiiConf.utils.SendLogFile;
import de.brabetix.NazeWiiConf.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Scanner;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import lu.tudor.santec.i18n.Translatrix;

/**
 * Menu class for the main frame
 */
public class NazeWiiMenu extends JMenuBar {

	private static final long serialVersionUID = 1L;
	private JMenu setup;
	private JMenu info;
	private JMenu help;
	/**
	 * Populated menu bar handed out by getBar; callers must use it, since the three menus are
	 * added here rather than to this JMenuBar.
	 */
	private JMenuBar bar;
	private NazeWiiConf parent;

	public NazeWiiMenu(NazeWiiConf parent) {

		this.parent = parent;

		// The init calls must run before the bar is filled, because they assign the setup, help
		// and info fields that the add calls below read.
		initSetupMenu();
		initHelpMenu();
		initInfoMenu();


		bar = new JMenuBar();
		bar.add(setup);
		bar.add(help);
		bar.add(info);

	}

	public JMenuBar getBar() {
		return bar;
	}

	private void initHelpMenu() {

		help = new JMenu(Translatrix.__("help"));
		// Each mnemonic is the first character of a translated '.key' string, so every such
		// translation must be non-empty or charAt(0) throws.
		help.setMnemonic(Translatrix.__("help.key").charAt(0));

		JMenuItem mailItem = new JMenuItem(Translatrix.__("help.mail"));
		mailItem.setMnemonic(Translatrix.__("help.mail.key").charAt(0));
		mailItem.setIcon(Icons.getIcon22("mail.png"));
		help.add(mailItem);
		
		mailItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Sends the log file together with the application version; the mail itself is
				// handled by SendLogFile.
				SendLogFile slf = new SendLogFile();
				slf.sendMail(NazeWiiConf.VERSION, NazeWiiLogger.LOG_FILE);				
			}
		});
		
		help.addSeparator();

		JMenuItem helpItem = new JMenuItem(Translatrix.__("help"));
		helpItem.setMnemonic(Translatrix.__("help.help.key").charAt(0));
		helpItem.setIcon(Icons.getIcon22("LZ.png"));
		help.add(helpItem);
		
		helpItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				openURL("http://www.project-site.example/en/modellbau/nazewiiconf");
			}
		});
		
	}

	private void initInfoMenu() {

		info = new JMenu(Translatrix.__("info"));
		info.setMnemonic(Translatrix.__("info.key").charAt(0));

		JMenuItem licenseItem = new JMenuItem(Translatrix.__("info.license"));
		licenseItem.setMnemonic(Translatrix.__("info.license.key").charAt(0));
		licenseItem.setIcon(Icons.getIcon22("3floppy_unmount.png"));
		info.add(licenseItem);

		JMenuItem aboutItem = new JMenuItem(Translatrix.__("info.about"));
		aboutItem.setMnemonic(Translatrix.__("info.about.key").charAt(0));
		aboutItem.setIcon(Icons.getIcon22("error.png"));
		info.add(aboutItem);
		
		licenseItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				JLabel title = new JLabel("<HTML><H2>NazeWiiConf " + NazeWiiConf.VERSION + "</H2></HTML>");
				title.setHorizontalAlignment(JLabel.CENTER);

				// Stays null when license.txt cannot be found, so the dialog then opens with an
				// empty text area instead of failing.
				String licenseText = null;

				try {
					
					File licenseFile = new File("license.txt");
					
					// When Utils.isMac() is true, the license is looked up in the first
					// colon-separated entry of java.library.path; otherwise it is read from the
					// working directory.
					if (Utils.isMac()) {
						String path = System.getProperty("java.library.path");
						path = path.substring(0, path.indexOf(":"));
						licenseFile = new File(path,"license.txt");
					}
					
					FileInputStream licenseIS = new FileInputStream(licenseFile);

					StringBuilder text = new StringBuilder();
					String NL = System.getProperty("line.separator");
					Scanner scanner = new Scanner(licenseIS);
					// Lines are rejoined with the platform line separator, so the text area shows
					// the file's lines whatever line endings the file uses.
					while (scanner.hasNextLine()) {
						text.append(scanner.nextLine() + NL);
					}
					// closing the scanner closes licenseIS too
					scanner.close();

					licenseText = text.toString();

				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}

				JTextArea license = new JTextArea(licenseText);
				JScrollPane main = new JScrollPane(license);
				

				// Each click builds a new dialog owned by the main frame, so repeated clicks open
				// separate windows.
				JDialog licenseDialog = new JDialog(parent);
				
				licenseDialog.setIconImage(Icons.getIcon("nazewiiconf.png", 90).getImage());
				licenseDialog.add(title, BorderLayout.NORTH);
				licenseDialog.add(main, BorderLayout.CENTER);
				licenseDialog.setSize(new Dimension(540, 400));
				licenseDialog.setLocationRelativeTo(parent);
				licenseDialog.setVisible(true);

			}
		});
		
		aboutItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				JLabel icon = new JLabel(Icons.getIcon("nazewiiconf.png", 128));
				JLabel title = new JLabel("<HTML><H2>NazeWiiConf " + NazeWiiConf.VERSION + "</H2></HTML>");
				title.setHorizontalAlignment(JLabel.CENTER);
				JLabel main = new JLabel(Translatrix.getTranslationString("info.about.message"));
				main.setHorizontalAlignment(JLabel.CENTER);
				
				JDialog about = new JDialog(parent);
				about.setIconImage(Icons.getIcon("nazewiiconf.png").getImage());
				about.add(title, BorderLayout.NORTH);
				about.add(icon, BorderLayout.WEST);
				about.add(main, BorderLayout.CENTER);
				about.setSize(new Dimension(480, 240));
				about.setLocationRelativeTo(parent);
				about.setVisible(true);
				
			}
		});

	}

	private void initSetupMenu() {

		setup = new JMenu(Translatrix.__("settings"));
		setup.setMnemonic(Translatrix.__("settings.key").charAt(0));
		setup.addSeparator();

		JMenu langSubMenu = new JMenu(Translatrix.__("settings.language"));
		langSubMenu.setMnemonic(Translatrix.__("settings.language.key").charAt(0));
		langSubMenu.setIcon(Icons.getIcon22("babelfish.png"));
		setup.add(langSubMenu);

		// English passes Locale.US and German passes Locale.GERMANY, so the listener compares
		// against these directly instead of building a locale from the ISO codes.
		createLanguageMenuItem("settings.language.english", "en", "US", Locale.US, "gb.png", langSubMenu);
		createLanguageMenuItem("settings.language.german", "de", "DE", Locale.GERMANY, "de.png", langSubMenu);

	}

	/**
	 * Adds one language entry to the submenu; the final parameters are captured by the listener,
	 * so each item keeps its own language and country.
	 */
	private void createLanguageMenuItem(String menuItemString, final String isoLanguage, final String isoCountry, final Locale locale, final String icon, JMenu langSubMenu) {
		JMenuItem mi = new JMenuItem(Translatrix.__(menuItemString));
		mi.setMnemonic(Translatrix.__(menuItemString + ".key").charAt(0));
		mi.setIcon(Icons.getIconFlag(icon));

		mi.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Nothing happens when the chosen locale already equals the current one; for
				// example, choosing German while the frame's locale is de_DE skips the restart.
				if (!parent.getLocale().equals( locale == null ? new Locale(isoLanguage, isoCountry) : locale)){
					// The new locale is stored through the ISO codes before restart is asked; the
					// process exits only when restart returns true, otherwise the application
					// keeps running.
					parent.setLocale(isoLanguage, isoCountry);
					if (parent.restart()){
						System.exit(0);
					}
				}				
			}
		});
		langSubMenu.add(mi);
	}

	// calls a desktop app to open a URL in browser
	public static void openURL(String url) {

		try {
			// Failures to parse the URL or to launch the browser are printed to standard error and
			// not passed to the caller.
			Desktop.getDesktop().browse(new URI(url));

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
	}
}
