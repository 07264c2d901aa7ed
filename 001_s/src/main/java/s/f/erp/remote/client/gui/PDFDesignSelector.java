/*
 * Builds one row of a selection form: a fixed-width label showing a series on the left and a
 * check-box combo listing designs on the right. Both sit left to right in a transparent panel with
 * a grey line along its bottom. Callers read the chosen designs with getSelected and the series
 * text with getSerieValue, and can pre-check items with setSelectedItems. The ActionListener and
 * ChangeListener methods only print the event to standard output.
 */
package s.f.erp.remote.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.pririro.gui.CheckComboBox;
import org.pririro.gui.model.ListCheckModel;

public class PDFDesignSelector extends JPanel  implements ActionListener, ChangeListener{
	
	CheckComboBox disenos;
	JLabel serieLabel;
	ListCheckModel model;
	

	public PDFDesignSelector(String serie, Object[] disenos, ListCheckModel model) {
	        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));	        
	        // A null model leaves the field unset; the selection methods below use the combo's own
	        // model, not this field.
	        if(model != null)
	        	this.model = model;
	        serieLabel = new JLabel(serie);
	        // For a null series the label shows a placeholder text, and getSerieValue later
	        // returns that placeholder rather than null.
	        serieLabel.setText(serie != null ? serie : "No se agrego Serie");
	        serieLabel.setSize(new Dimension(5,5));
	        
	        this.disenos = new CheckComboBox();
	        this.disenos.setTextFor(CheckComboBox.CheckState.NONE, "Seleccione" );
	        this.disenos.setTextFor(CheckComboBox.CheckState.MULTIPLE, "Varios");
	        this.disenos.setTextFor(CheckComboBox.CheckState.ALL, "Todo");
	        // The height is taken from this panel's preferred height at this point, before any
	        // child has been added.
	        this.disenos.setMaximumSize(new Dimension(180, super.getPreferredSize().height));
	        
	        for (Object s : disenos) {
	        	this.disenos.getModel().addElement(s);
			}
	        // Fixed width of 150 pixels (preferred and minimum 150 by 40, maximum 150 by 50), so
	        // the label column does not stretch or shrink with the series text.
	        JPanel unitGroup = new JPanel() {

	            @Override
	            public Dimension getMinimumSize() {
	                return this.getPreferredSize();
	            }

	            @Override
	            public Dimension getPreferredSize() {
	                return new Dimension( 150, 40);
	            }

	            @Override
	            public Dimension getMaximumSize() {
	                return new Dimension(150, 50);
	            }
	        };
	        
	        unitGroup.setLayout(new BoxLayout(unitGroup, BoxLayout.PAGE_AXIS));
	        unitGroup.setBorder( BorderFactory.createEmptyBorder(6, 0, 5, 5));
	        unitGroup.add(serieLabel);
	        
	        JPanel chooserPanel = new JPanel();
	        chooserPanel.setLayout(new BoxLayout(chooserPanel, BoxLayout.PAGE_AXIS));
	        chooserPanel.add(this.disenos);
	        // In a vertical box a horizontal strut adds width only, giving this column a minimum
	        // width of 40 pixels.
	        chooserPanel.add(Box.createHorizontalStrut(40));
	        
	        unitGroup.setOpaque(false);
	        chooserPanel.setOpaque(false);
	        this.setOpaque(false);
	        
	        
	        
	        this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
	        this.add(unitGroup);
	        this.add(chooserPanel);

	        // Both columns align to the top, so a taller chooser does not push the label down to
	        // the vertical centre.
	        unitGroup.setAlignmentY(TOP_ALIGNMENT);
	        chooserPanel.setAlignmentY(TOP_ALIGNMENT);
	    }

	@Override
	public Dimension getMaximumSize() {
		// Caps how far an enclosing BoxLayout can stretch this row, at 350 by 120 pixels.
		return new Dimension(350, 120);
	}


	public PDFDesignSelector(String serie, Object[] disenos) {
		this(serie, disenos, null);
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		System.out.println("ActionPerformed" + e.toString());
		
	}
	
	public List<Object> getSelected() {
		return disenos.getModel().getCheckeds();
	}

	public void setSelectedItems(List<Object> items) {
		// A null or empty list leaves the current checks unchanged rather than clearing them.
		if(items != null && items.size() > 0){
			disenos.getModel().setCheck(items.toArray());
		}
	}


	public String getSerieValue() {
		return serieLabel.getText();
	}


	@Override
	public void stateChanged(ChangeEvent e) {
		System.out.println("StateChangedEvent" + e.toString());
	}
}
