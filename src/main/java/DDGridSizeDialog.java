/*
 * A modal dialog picks the grid size from 30 to 500, with a slider and a spinner kept in step.
 * Each change is applied to the frame at once as a preview. gridSize holds the value given to
 * setValue before the dialog opens, and Cancel or closing the window restores it. OK keeps the
 * current size and lets the frame grow to fit.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DDGridSizeDialog extends JDialog 
	implements ActionListener, ChangeListener, WindowListener {
	private static final long serialVersionUID = 0L;
	
	DDFrame frame;
	
	/**
	 * Both controls span 30 to 500 and start at 50; the spinner arrows step by 10 while the slider
	 * moves by 1.
	 */
	JSlider sliderSize = new JSlider(30, 500, 50);
	SpinnerNumberModel spinnerSize = new SpinnerNumberModel(50, 30, 500, 10);
	JButton buttonOk = new JButton("了解");
	JButton buttonCancel = new JButton("取消");
	
	int gridSize;

	public DDGridSizeDialog(DDFrame frm) {
		super(frm, "グリッド サイズ", true);
		
		frame = frm;
		
		setLocationRelativeTo(null);
		
		// Labels and major ticks fall at 30, 120, 210, 300, 390 and 480, with minor ticks every
		// 30.
		sliderSize.setMajorTickSpacing(90);
		sliderSize.setMinorTickSpacing(30);
		sliderSize.setPaintLabels(true);
		sliderSize.setPaintTicks(true);
		
		JPanel panelSize = new JPanel();
		panelSize.add(sliderSize);
		panelSize.add(new JSpinner(spinnerSize));
		
		JPanel panelBtn = new JPanel();
		panelBtn.add(buttonOk);
		panelBtn.add(buttonCancel);
		
		Container cp = getContentPane();
		cp.add(panelSize, BorderLayout.CENTER);
		cp.add(panelBtn, BorderLayout.SOUTH);
		
		sliderSize.addChangeListener(this);
		spinnerSize.addChangeListener(this);
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
		
		addWindowListener(this);
		
		pack();
	}
	
	/**
	 * Each set fires stateChanged when the value differs from the current one, so this also
	 * applies the size to the frame; gridSize then records it as the value to restore on cancel.
	 */
	public void setValue(int value){
		spinnerSize.setValue(value);
		sliderSize.setValue(value);
		
		gridSize = value;
	}

	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		// The size is already applied by stateChanged, so OK only hides the dialog and grows the
		// frame if needed.
		if(object == buttonOk){
			setVisible(false);
			frame.fitFrameSize(false, false);
		}else if(object == buttonCancel){
			setVisible(false);
			frame.changeSquareSize(gridSize);
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == sliderSize){
			spinnerSize.setValue(sliderSize.getValue());
		}else if(e.getSource() == spinnerSize){
			// getValue returns an Object, so the number is read back through its text.
			sliderSize.setValue(Integer.parseInt(spinnerSize.getValue().toString()));
		}
		
		// Both models fire only on a real change, so the two-way update stops after one round. A
		// slider move to 120 sets the spinner, whose event applies 120; control then returns here
		// and applies 120 a second time.
		frame.changeSquareSize(Integer.parseInt(spinnerSize.getValue().toString()));
	}

	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	/**
	 * Closing by the title bar counts as a cancel and restores the saved size.
	 */
	public void windowClosing(WindowEvent e) {
		frame.changeSquareSize(gridSize);
	}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
}
