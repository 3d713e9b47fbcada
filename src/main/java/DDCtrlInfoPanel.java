/*
 * Author and comment panel: a one-line author field sits above a scrollable comment area. Both are
 * editable only when the constructor flag is true, and the getters and setters pass text straight
 * to and from the two components.
 */
import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DDCtrlInfoPanel extends JPanel{

	JTextField fieldEditor;
	JTextArea areaComment;

	public DDCtrlInfoPanel(boolean activateF) {

		fieldEditor = new JTextField(18);
		// activateF sets editability for both components; when it is false the panel only displays
		// text, but the setters can still replace it.
		fieldEditor.setEditable(activateF);
		areaComment = new JTextArea(10,15);
		areaComment.setEditable(activateF);

		//パネル：作者
		JPanel panelAuther = new JPanel();
		panelAuther.add(new JLabel("作者："));
		panelAuther.add(fieldEditor);
		//パネル：コメント
		JPanel panelComment = new JPanel();
		panelComment.setLayout(new BorderLayout());
		panelComment.add(new JLabel("コメント："),BorderLayout.NORTH);
		panelComment.add(new JScrollPane(areaComment),BorderLayout.CENTER);
		//パネル：最上位
		setLayout(new BorderLayout());
		add(panelAuther, BorderLayout.NORTH);
		add(panelComment, BorderLayout.CENTER);

	}
	//========================================================================
	//作者
	//========================================================================
	public void setAuther(String aut) {
		fieldEditor.setText(aut);
	}
	/**
	 * Returns whatever the field currently holds, so user edits are visible without any separate
	 * save step.
	 */
	public String getAuther() {
		return fieldEditor.getText();
	}
	//========================================================================
	//コメント
	//========================================================================
	public void setComment(String com) {
		areaComment.setText(com);
	}
	public String getComment() {
		return areaComment.getText();
	}

}
