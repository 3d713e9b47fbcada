/*
 * Modal save dialog that shows a point file chosen through DDFileIO together with the draw-data
 * and background file names derived from it. On Save it asks DDFileIO to write the frame's puzzle
 * to that point file. The Choose button hands this dialog to fileIO.getTrifileInfo. setTrifileInfo
 * fills the fields, and it disables Save when it is given null.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 保存時の操作ダイアログ
 **/
public class DDSaveDialog extends JDialog implements ActionListener{
  // 定数
  static final String NAME_DRAW = "_draw.png";  // 描画データファイル
  /**
   * Suffixes that convertFileName puts in place of the point file's extension; NAME_DRAW is also
   * used by DDOutPlayerDialog.
   */
  static final String NAME_BACK = "_back.png";  // 背景ファイル

  // フィールド
  DDFrame frame;
  DDFileIO fileIO;
  
  /**
   * Set only through setTrifileInfo and passed to saveTrifile on Save.
   */
  File filePoint; // 保存ファイル
  
  JTextField fieldPoint = new JTextField(18);  // 点ファイル
  JTextField fieldDraw = new JTextField(18);	// 線データファイル
  JTextField fieldBack = new JTextField(18);	// 背景ファイル
  JButton buttonFile = new JButton("選択");
  JButton buttonOk = new JButton("保存");
  JButton buttonCancel = new JButton("取消");

  /** コンストラクタ */
  public DDSaveDialog(DDFrame frm, DDFileIO fIO){
	super(frm, "名前を付けて保存", true);
	frame = frm;
	fileIO = fIO;
	// All three fields are display only; their text comes from setTrifileInfo.
	fieldPoint.setEditable(false);
	fieldDraw.setEditable(false);
	fieldBack.setEditable(false);
	
	// コンポーネント設置
	JPanel panelSavePoint = new JPanel();
	panelSavePoint.add(new JLabel("点："));
	panelSavePoint.add(fieldPoint);
	panelSavePoint.add(buttonFile);

	JPanel panelSaveDraw = new JPanel();
	panelSaveDraw.add(new JLabel("線："));
	panelSaveDraw.add(fieldDraw);
	
	JPanel panelSaveBack = new JPanel();
	panelSaveBack.add(new JLabel("背景："));
	panelSaveBack.add(fieldBack);

	JPanel panelSave = new JPanel();
	panelSave.setLayout(new GridLayout(3, 1));
	panelSave.add(panelSavePoint);
	panelSave.add(panelSaveDraw);
	panelSave.add(panelSaveBack);

	JPanel panelBtn = new JPanel();
	panelBtn.add(buttonOk);
	panelBtn.add(buttonCancel);

	// コンポーネント設置
	Container cp = getContentPane();
	cp.add(panelSave, BorderLayout.CENTER);
	cp.add(panelBtn, BorderLayout.SOUTH);
    
	// リスナー設置
	buttonFile.addActionListener(this);
	buttonOk.addActionListener(this);
	buttonCancel.addActionListener(this);
	
	// コンフィグ
	pack();
	setLocationRelativeTo(null);
  }
  
  // ●イベント処理
  public void actionPerformed(ActionEvent e){
	Object object = e.getSource();
	if(object == buttonFile){ // 点ファイル選択
	  fileIO.getTrifileInfo(this);
	}
	else if(object == buttonOk){ // 保存
	  setVisible(false);
	  // The dialog is hidden first; filePoint is whatever setTrifileInfo last stored.
	  fileIO.saveTrifile(filePoint, frame.puzzleField);
	}
	else if(object == buttonCancel){
	  setVisible(false);
	}
  }

  
  // ●メソッド群
  /**	点ファイル情報をセットする
   *  svF : 点ファイル。nullの場合は表示を空にして保存ボタンを無効にする
   */
  public void setTrifileInfo(File svF){
	filePoint = svF;
	if(svF == null){
	  fieldPoint.setText("");
	  fieldDraw.setText("");
	  fieldBack.setText("");
	  buttonOk.setEnabled(false);
	}
	else{
	  fieldPoint.setText(svF.getPath());  // 選択した点ファイル
	  // Only the name part is shown here, e.g. "dir/a.txt" shows "a_draw.png", while the point
	  // file shows its full path.
	  fieldDraw.setText( convertFileName(svF, NAME_DRAW).getName() ); // 保存する線データファイル
	  fieldBack.setText( convertFileName(svF, NAME_BACK).getName() ); // 保存する背景ファイル
	  buttonOk.setEnabled(true);
	}
  }

  /** ファイル名を変換する */
  public static File convertFileName(File file, String adName){
    // The last dot of the file name is cut. "dir/a.txt" becomes "dir/a_draw.png", and "d.v2/a"
    // with no dot in its name becomes "d.v2/a_draw.png".
    int period = file.getPath().lastIndexOf(".");
    // Also false when there is no dot at all, since -1 is never greater than the separator index,
    // which is at least -1.
    if(period > file.getPath().lastIndexOf(File.separator)){
	  return new File(file.getPath().substring(0 , period) + adName);
	}
	else{
	  return new File(file.getPath() + adName);
	}
  }
}
