package org.pririro.gui.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

/**
 * Modelo de una lista cuyos elementos pueden marcarse: guarda los elementos y cu&aacute;les est&aacute;n
 * marcados.
 */
public class ListCheckModel extends DefaultComboBoxModel {

	private static final long serialVersionUID = 1L;

	private final Set checkeds = new HashSet();
	private boolean adding;

	/**
	 * Elegir un elemento cambia su marca; la selecci&oacute;n del combo no cambia.
	 */
	public void setSelectedItem(Object item) {
		if (!adding && item != null && getIndexOf(item) >= 0) {
			setCheck(item, !isChecked(item));
		}
	}

	/**
	 * Agrega un elemento sin marcarlo.
	 */
	public void addElement(Object item) {
		adding = true;
		try {
			super.addElement(item);
		} finally {
			adding = false;
		}
	}

	public boolean isChecked(Object item) {
		return checkeds.contains(item);
	}

	public void setCheck(Object item, boolean checked) {
		if (checked) {
			checkeds.add(item);
		} else {
			checkeds.remove(item);
		}
		fireContentsChanged(this, -1, -1);
	}

	/**
	 * Marca los elementos dados que est&aacute;n en la lista.
	 */
	public void setCheck(Object[] items) {
		for (int i = 0; i < items.length; i++) {
			if (getIndexOf(items[i]) >= 0) {
				checkeds.add(items[i]);
			}
		}
		fireContentsChanged(this, -1, -1);
	}

	/**
	 * Los elementos marcados, en el orden de la lista.
	 */
	public List<Object> getCheckeds() {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < getSize(); i++) {
			if (checkeds.contains(getElementAt(i))) {
				list.add(getElementAt(i));
			}
		}
		return list;
	}

	public void removeElement(Object item) {
		checkeds.remove(item);
		super.removeElement(item);
	}

	public void removeAllElements() {
		checkeds.clear();
		super.removeAllElements();
	}
}
