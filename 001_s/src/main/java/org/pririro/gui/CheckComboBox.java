/*
 * Combo box whose rows are checkboxes over a ListCheckModel, where choosing an item toggles its
 * mark. setSelectedItem notes whether the popup was open, so setPopupVisible ignores the next
 * close request and the list stays open. CheckRenderer draws the rows from the model's marks and
 * draws the closed combo from getDisplayText.
 */
package org.pririro.gui;

import java.awt.Component;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.pririro.gui.model.ListCheckModel;

/**
 * Combo cuyos elementos llevan casilla: elegir un elemento lo marca o desmarca y la lista sigue
 * abierta. Cerrado muestra el texto de su CheckState, o el elemento cuando solo uno est&aacute; marcado.
 */
public class CheckComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	/** Cu&aacute;ntos elementos est&aacute;n marcados: ninguno, varios o todos. */
	public enum CheckState {
		NONE, MULTIPLE, ALL
	}

	private final Map<CheckState, String> texts = new EnumMap<CheckState, String>(CheckState.class);
	/**
	 * True only between a selection made with the popup open and the one close request it cancels.
	 */
	private boolean keepPopupOpen;

	public CheckComboBox() {
		this(new ListCheckModel());
	}

	public CheckComboBox(ListCheckModel model) {
		super(model);
		setRenderer(new CheckRenderer());
	}

	public ListCheckModel getModel() {
		return (ListCheckModel) super.getModel();
	}

	public void setTextFor(CheckState state, String text) {
		texts.put(state, text);
		repaint();
	}

	public String getTextFor(CheckState state) {
		return texts.get(state);
	}

	/** El texto que muestra el combo cerrado. */
	public String getDisplayText() {
		List<Object> checkeds = getModel().getCheckeds();
		if (checkeds.size() == 1) {
			return String.valueOf(checkeds.get(0));
		}
		// Tested before the ALL comparison, so an empty model shows NONE rather than ALL; with
		// five items, three marks give MULTIPLE and five give ALL.
		if (checkeds.isEmpty()) {
			return getTextFor(CheckState.NONE);
		}
		return getTextFor(checkeds.size() == getModel().getSize() ? CheckState.ALL : CheckState.MULTIPLE);
	}

	public void setSelectedItem(Object item) {
		keepPopupOpen = isPopupVisible();
		super.setSelectedItem(item);
	}

	public void setPopupVisible(boolean visible) {
		if (!visible && keepPopupOpen) {
			keepPopupOpen = false;
			return;
		}
		super.setPopupVisible(visible);
	}

	private class CheckRenderer implements ListCellRenderer {
		private final BasicComboBoxRenderer label = new BasicComboBoxRenderer();
		private final JCheckBox check = new JCheckBox();

		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// A negative index is the closed display area, drawn as a label with the summary text
			// instead of value.
			if (index < 0) {
				return label.getListCellRendererComponent(list, getDisplayText(), index, false, false);
			}
			// One checkbox serves every row, so its text, mark and colors are reset on each call;
			// isSelected only sets the colors.
			check.setText(String.valueOf(value));
			check.setSelected(getModel().isChecked(value));
			check.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			check.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			return check;
		}
	}
}
