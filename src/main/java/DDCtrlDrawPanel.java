/*
 * Builds the line tab: a color button, pen and eraser size lists from 1 to 15, and small preview
 * squares. Choices are written straight into the control dialog's fields, and each RectPanel
 * repaints from those fields, so the dialog is the only store of the values. The constructor
 * writes the starting values itself: black, pen 3 and eraser 10. After each action focus goes back
 * to the puzzle field.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DDCtrlDrawPanel extends JPanel implements ActionListener{
	DDControlDialog ctrl;
	RectPanel rectPanelPen;
	JComboBox<Integer> comboSizePen =new JComboBox<Integer>(new Integer[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15});
	RectPanel rectPanelErs;
	JComboBox<Integer> comboSizeErs =new JComboBox<Integer>(new Integer[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15});
	JButton buttonColor = new JButton("選択");
	JTextField fieldColor = new JTextField("",3);

	public DDCtrlDrawPanel(DDControlDialog cD){
		ctrl = cD;
		fieldColor.setEditable(false);
		fieldColor.setBackground(Color.BLACK);
		// The field background and mDrawColor start equal, and the color button keeps them equal,
		// so the chooser can open on the field's color.
		ctrl.mDrawColor = Color.BLACK;
		JPanel panelInfo = new JPanel();
		panelInfo.setLayout(new BorderLayout());
		panelInfo.add(new Label("＜描画＞：左drag"),BorderLayout.NORTH);
		panelInfo.add(new Label("＜消去＞：右drag、または、control+左drag"),BorderLayout.CENTER);
		rectPanelPen = new RectPanel(ctrl,RectPanel.T_PEN);
		rectPanelPen.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder()));
		rectPanelPen.setPreferredSize(new Dimension(50,50));
		JPanel panelPenColor = new JPanel();
		panelPenColor.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"描画の色"));
		panelPenColor.add(buttonColor);
		panelPenColor.add(fieldColor);
		JPanel panelPenSize = new JPanel();
		panelPenSize.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"描画の太さ"));
		panelPenSize.add(comboSizePen);
		panelPenSize.add(rectPanelPen);
		JPanel panelPen = new JPanel();
		panelPen.setLayout(new BorderLayout());
		panelPen.add(panelPenColor,BorderLayout.NORTH);
		panelPen.add(panelPenSize,BorderLayout.CENTER);

		rectPanelErs = new RectPanel(ctrl,RectPanel.T_ERASER);
		rectPanelErs.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder()));
		rectPanelErs.setPreferredSize(new Dimension(50,50));
		JPanel panelErsSize = new JPanel();
		panelErsSize.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"消去の太さ"));
		panelErsSize.add(comboSizeErs);
		panelErsSize.add(rectPanelErs);

		setLayout(new BorderLayout());
		add(panelInfo,BorderLayout.NORTH);
		add(panelPen,BorderLayout.CENTER);
		add(panelErsSize,BorderLayout.SOUTH);

		// The combo listeners are added only later, so these selections do not fire
		// actionPerformed; the matching dialog fields are set by hand next to each one.
		comboSizePen.setSelectedItem(3);
		ctrl.mDrawSizePen = 3;

		comboSizeErs.setSelectedItem(10);
		ctrl.mDrawSizeErs = 10;


		comboSizePen.addActionListener(this);
		comboSizeErs.addActionListener(this);
		buttonColor.addActionListener(this);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if(object == comboSizePen){
			// The selected item is an Integer and is unboxed by the cast.
			ctrl.mDrawSizePen = (int)comboSizePen.getSelectedItem();
			rectPanelPen.repaint();
		}else if(object == comboSizeErs){
			ctrl.mDrawSizeErs = (int)comboSizeErs.getSelectedItem();
			rectPanelErs.repaint();
		}else if(object == buttonColor){
			// The chooser returns null on cancel, which keeps the current color.
			Color tmpColor = JColorChooser.showDialog(this, "描画色を選択", fieldColor.getBackground());
			if(tmpColor != null){
				// White is refused with a message and an early return, so the old color stays and
				// focus is not handed back to the field.
				if(tmpColor.equals(Color.WHITE)){
					JOptionPane.showMessageDialog(this, "白色は指定できません","エラー",JOptionPane.ERROR_MESSAGE);
					return;
				}
				ctrl.mDrawColor = tmpColor;
				fieldColor.setBackground(tmpColor);
				rectPanelPen.repaint();
			}
		}
		ctrl.fieldRequestFocus();
	}

	/**
	 * Draws a preview of the current pen or eraser size, centered in the panel, with the values
	 * read from the dialog on each repaint.
	 */
	class RectPanel extends JPanel{
		static final int T_PEN = 0;
		static final int T_ERASER =1;
		
		DDControlDialog ctrl;
		int type;

		public RectPanel(DDControlDialog cD,int t){
			ctrl = cD;
			type = t;
		}

		@Override
		public void paintComponent(Graphics g){
			int x,y;
			super.paintComponent(g);
			if(type == T_PEN){
				// The shift binds more loosely than the subtraction, so this is (width - size) /
				// 2; a width of 50 with size 3 gives 47 >> 1 = 23.
				x = getSize().width - ctrl.mDrawSizePen >> 1;
				y = getSize().height - ctrl.mDrawSizePen >> 1;
				// The pen preview is a filled square in the current draw color.
				g.setColor(ctrl.mDrawColor);
				g.fillRect(x, y, ctrl.mDrawSizePen, ctrl.mDrawSizePen);
			}else if(type == T_ERASER){
				x = getSize().width - ctrl.mDrawSizeErs >> 1;
				y = getSize().height - ctrl.mDrawSizeErs >> 1;
				// The eraser preview is a black outline; drawRect covers size + 1 pixels on each
				// side.
				g.setColor(Color.BLACK);
				g.drawRect(x, y, ctrl.mDrawSizeErs, ctrl.mDrawSizeErs);
			}
		}
	}
}
