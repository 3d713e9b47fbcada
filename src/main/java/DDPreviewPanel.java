/*
 * Panel that paints its image scaled to fit inside it, keeping the aspect ratio and centering it
 * along the leftover axis.
 */
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * プレビュー
 **/
public class DDPreviewPanel extends JPanel{
  Image bufImage; // プレビューするイメージ
    
  /** コンストラクタ */
  public DDPreviewPanel(Image bufI){
	bufImage = bufI;
  }
    
  /** 新しい画像をセットする */
  public void setImage(Image bufI){
	bufImage = bufI;
  }
  
  /** パネルへの描画 */
  public void paintComponent(Graphics g){
    super.paintComponent(g);
    if(bufImage == null) return; // 画像が設定されなければ描画できない
    
    // プレビュー画像が設定
    int wTimes = getWidth() * 100 / bufImage.getWidth(this);
    int hTimes = getHeight() * 100 / bufImage.getHeight(this);
    if(wTimes < hTimes){ // 幅が基準になる場合
      int hSize = bufImage.getHeight(this) * getWidth() / bufImage.getWidth(this);
      g.drawImage(bufImage, 0, (getHeight() - hSize) / 2, getWidth(), hSize, this);
    }
    else{ // 高さが基準になる場合
      int wSize = bufImage.getWidth(this) * getHeight() / bufImage.getHeight(this);
      g.drawImage(bufImage, (getWidth() - wSize) / 2, 0, wSize, getHeight(), this);
    }
  }
}
