package de.brabetix.NazeWiiConf.gui.widget;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.brabetix.NazeWiiConf.NazeWiiConf;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * This class extends JPanel to group widgets with the same context, like
 * settings, flight modes and so on.
 * Make sure the title is translated :)
 */
public class NazeWiiPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	protected String title;
	
	private Border border;
	private String panelColumns;
	private String panelRows;
	private FormLayout panelLayout;
	private CellConstraints cc = new CellConstraints();
	
	protected NazeWiiConf instance;

	/**
	 * Unlike NazeConfWidget, no titled border is set; the title is only kept for getTitle.
	 */
	public NazeWiiPanel(String title, NazeWiiConf instance) {
		this.title = title;
		this.instance = instance;
	}

	public String getTitle() {
		return title;
	}

}
