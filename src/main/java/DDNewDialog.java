/*
 * Modal dialog that collects a board height, width and maximum dot count from three bounded
 * spinners and, on OK, passes them to the owning frame. Two grouped radio buttons decide whether
 * the frame makes a new puzzle or changes the current one. Callers can preset the mode with
 * setType and the spinner values with setSizeMax before showing it. Both buttons only hide the
 * dialog, so the same instance can be shown again.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DDNewDialog extends JDialog implements ActionListener{
  /**
   * Mode codes accepted by setType; any other value leaves the radio selection as it was.
   */
  static final int TYPE_NEW		= 0;
  static final int TYPE_CHANGE	= 1;
  
  DDFrame frame;
  
  JRadioButton radioNew		= new JRadioButton("新規");
  JRadioButton radioChange	= new JRadioButton("変更");
  /**
   * Width spinner starts at 600 and allows 100 to 1800 in steps of 10; the height spinner below
   * allows 100 to 1200.
   */
  SpinnerNumberModel spinnerHor		= new SpinnerNumberModel(600, 100, 1800, 10);
  SpinnerNumberModel spinnerVer		= new SpinnerNumberModel(800, 100, 1200, 10);
  /**
   * Maximum dot count starts at 100 and allows 10 to 1000.
   */
  SpinnerNumberModel spinnerDotMax	= new SpinnerNumberModel(100, 10, 1000, 10);
  JButton buttonOk		= new JButton("了解");
  JButton buttonCancel	= new JButton("取消");

  /** コンストラクタ */
  public DDNewDialog(DDFrame frm){
	// The true flag makes the dialog modal, so showing it blocks the caller until OK or Cancel
	// hides it.
	super(frm, "新規作成・変更", true);
	frame = frm;

	// コンポーネント
	JPanel panelType = new JPanel();
	panelType.add(radioNew);
	panelType.add(radioChange);

	JPanel panelSize = new JPanel();
	panelSize.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder() , "盤面"));
	panelSize.add(new JLabel("タテ："));
	panelSize.add(new JSpinner(spinnerVer));
	panelSize.add(new JLabel(" X ヨコ："));
	panelSize.add(new JSpinner(spinnerHor));

	JPanel panelDot = new JPanel();
	panelDot.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder() , "点"));
	panelDot.add(new JLabel("最大数："));
	panelDot.add(new JSpinner(spinnerDotMax));

	JPanel panelSizeMax = new JPanel();
	panelSizeMax.setLayout(new GridLayout(2, 1));
	panelSizeMax.add(panelSize);
	panelSizeMax.add(panelDot);

	JPanel panelBtn = new JPanel();
	panelBtn.add(buttonOk);
	panelBtn.add(buttonCancel);
	
	// 設置
	Container cp = getContentPane();
	cp.add(panelType, BorderLayout.NORTH);
	cp.add(panelSizeMax, BorderLayout.CENTER);
	cp.add(panelBtn, BorderLayout.SOUTH);
	
	// リスナー
	buttonOk.addActionListener(this);
	buttonCancel.addActionListener(this);
	
	
	// ラジオボタンのグループ化
	ButtonGroup radioGroup = new ButtonGroup();
	// The group makes the two buttons mutually exclusive, so actionPerformed can test only
	// radioNew and treat every other state as a change.
	radioGroup.add(radioNew);
	radioGroup.add(radioChange);
	radioNew.setSelected(true);


	// コンフィグ
	pack();
	setLocationRelativeTo(null);
  }
  
  // ●イベント処理
  public void actionPerformed(ActionEvent e){
	Object object = e.getSource();
	if(object == buttonOk){
	  setVisible(false);
	  // Each value is read through toString and parsed, e.g. a model value of 600 gives w = 600;
	  // width comes from the horizontal spinner and height from the vertical one.
	  int w	= Integer.parseInt(spinnerHor.getValue().toString());
	  int h	= Integer.parseInt(spinnerVer.getValue().toString());
	  int dMx = Integer.parseInt(spinnerDotMax.getValue().toString());
	  if(radioNew.isSelected()) frame.newPuzzle(w, h, dMx);
	  else frame.changePuzzle(w, h, dMx);
	}
	else if(object == buttonCancel){
	  setVisible(false);
	}
  }

  
  // ●メソッド群
  /** 作成方法をラジオボタンにセットする */
  public void setType(int type){
	switch(type){
	  case TYPE_NEW:
	  	radioNew.setSelected(true);
	  	break;
	  case TYPE_CHANGE:
	  	radioChange.setSelected(true);
	  	break;
	}
  }

  /** 盤面のサイズをセットする */
  public void setSizeMax(int wd, int ht, int dMx){
	spinnerHor.setValue(wd);
	spinnerVer.setValue(ht);
	spinnerDotMax.setValue(dMx);
  }
}
