package de.brabetix.NazeWiiConf.gui.widget;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.brabetix.NazeWiiConf.NazeWiiConf;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * This class extends JPanel to group widgets with the same context, like
 * settings, flight modes and so on.
 * Make sure the title is translated :)
 */
public abstract class NazeConfWidget extends JPanel {

	private static final long serialVersionUID = 1L;

	protected String title;
	
	private Border border;
	private String panelColumns;
	private String panelRows;
	protected FormLayout panelLayout;
	protected CellConstraints cc = new CellConstraints();
	
	protected NazeWiiConf instance;

	/**
	 * The border is built once from the title, so the title must already be translated; changing
	 * the title field later does not update the border.
	 */
	public NazeConfWidget(String title, NazeWiiConf instance) {
		this.title = title;
		this.instance = instance;
		
		border = new TitledBorder(this.title);
		this.setBorder(border);
	}
	
	/**
	 * This constructor does not call initGUI, so each subclass must call it once its own fields
	 * are set.
	 */
	protected abstract void initGUI();

	public String getTitle() {
		return title;
	}

}
