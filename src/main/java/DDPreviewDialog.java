/*
 * Modeless 300x430 window showing an image through a DDPreviewPanel; setImage swaps the panel's
 * image and repaints.
 */
import java.awt.Container;
import java.awt.Image;

import javax.swing.JDialog;

/**
 * プレビュー
 **/
public class DDPreviewDialog extends JDialog{
  DDPreviewPanel previewPanel;
  
  /** コンストラクタ */
  public DDPreviewDialog(DDFrame frm, Image bufI){
	super(frm, "プレビュー", false);
	previewPanel = new DDPreviewPanel(bufI);
	// コンポーネントの設置
	Container cp = getContentPane();
	cp.add(previewPanel);

	setSize(300, 430);
  }
  
  /** 新しい画像をセットする */
  public void setImage(Image bufI){
	previewPanel.setImage(bufI);
	repaint();
  }
}
