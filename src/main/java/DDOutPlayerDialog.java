/*
 * Modal dialog that builds a standalone runnable JAR for playing the current puzzle, and also
 * reads puzzle data back out of such a JAR. On output, the user picks a target through
 * getTargetJar and enters a title, author and comment. On OK, outputPlayer writes a manifest
 * naming DDPanel as main class and copies the listed player classes out of DDPlayer.jar in the
 * working directory. It then adds an info text, the dot data and, if one exists, the background
 * image as PNG. On the read side, getInfoFromPlayer parses the info resource and sets infoFile,
 * which getDrawImageName and existBackImageInPlayer depend on, so it must run first.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 実行ファイルに出力するダイアログ
 **/
public class DDOutPlayerDialog extends JDialog implements ActionListener{
  // 定数
  static final String NO_STR  = "no";
  /**
   * Entry names written into the output JAR and looked up again as resources by the read-side
   * methods.
   */
  static final String CREDIT_FILE = "info.txt";
  static final String DOTS_FILE = "dots.csv";
  static final String BACK_FILE = "back.png";
  /**
   * Each name is copied by copyPlayer under the same entry name; a nested class appears by its
   * $-separated class file name.
   */
  static final String[] CLASS_COPY = {
	"DDFrame.class",
    "DDPanel.class",
    "DDData.class",
    "DDGroup.class",
    "DDPreviewDialog.class",
    "DDPreviewPanel.class",
	"DDFileIO.class",
    "DDControlDialog.class",
    "DDCtrlDrawPanel.class",
    "DDCtrlDrawPanel$RectPanel.class",
    "DDCtrlPointPanel.class",
    "DDCtrlGroupPanel.class",
    "DDCtrlInfoPanel.class",
    "DDNewDialog.class",
    "DDSaveDialog.class",
    "DDGridSizeDialog.class",
    "DDOutPlayerDialog.class"
  }; // パズルプレイに必要なクラス
  
  // フィールド
  DDFrame frame;
  JFileChooser chooser;

  JTextField fieldPath		= new JTextField(15);
  JButton buttonPath		= new JButton("実行ファイル");
  JTextField fieldTitle		= new JTextField(18);
  DDCtrlInfoPanel infoPanel	= new DDCtrlInfoPanel(true);  // 作者・コメント
  JButton buttonOk			= new JButton("出力");
  JButton buttonCancel		= new JButton("取消");

  /**
   * Stays null until the user approves a file in getTargetJar, and checkDataConform refuses output
   * while it is null.
   */
  File	targetFile; // 出力先
  
  /**
   * Both fields are set only by getInfoFromPlayer; infoFile also names the JAR that
   * existBackImageInPlayer opens.
   */
  String infoFile;	// プレイ時ファイル名
  String infoTitle;	// プレイ時タイトル
  
  // コンストラクタ
  public DDOutPlayerDialog(DDFrame frm){
    super(frm, "実行ファイルに出力", true);
	frame = frm;
	// One chooser is kept for the dialog's life and starts in the working directory.
	chooser = new JFileChooser(".");
	fieldPath.setEditable(false);

	// 設置
    // 出力するファイル
	JPanel panelExe = new JPanel();
	panelExe.add(fieldPath);
	panelExe.add(buttonPath);

	// タイトル
	JPanel panelTitle = new JPanel();
	panelTitle.add(new JLabel("タイトル："));
	panelTitle.add(fieldTitle);
    
    // 情報
	JPanel panelInfo = new JPanel();
	panelInfo.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder() , "説明"));
	panelInfo.setLayout(new BorderLayout());
	panelInfo.add(panelTitle, BorderLayout.NORTH);
	panelInfo.add(infoPanel, BorderLayout.CENTER);
    
    // ボタン
	JPanel panelButton = new JPanel();
	panelButton.add(buttonOk);
	panelButton.add(buttonCancel);

	// パネル設置
	Container cp = getContentPane();
	cp.add(panelExe, BorderLayout.NORTH);
	cp.add(panelInfo, BorderLayout.CENTER);
	cp.add(panelButton, BorderLayout.SOUTH);
	
	// コンフィグ
	pack();
	setLocationRelativeTo(null);
	
	// イベントリスナー設置
	buttonPath.addActionListener(this);
	buttonOk.addActionListener(this);
	buttonCancel.addActionListener(this);

	// データ初期化
	targetFile = null;
  }
  
  
  // イベント処理
  public void actionPerformed(ActionEvent e){
    Object object = e.getSource();
    if(object == buttonPath){ // 出力ファイル指定
      getTargetJar();
    }
    else if(object == buttonOk){
	  // When no target is set the dialog stays open after the error, so the user can still pick
	  // one.
	  if(checkDataConform()){
	    setVisible(false);
        outputPlayer();
	  }
    }
    else if(object == buttonCancel){
      setVisible(false);
    }
  }
  
  // JARファイル選択
  private void getTargetJar(){
    // Pre-selects the previous target, or nothing while targetFile is still null.
    chooser.setSelectedFile(targetFile);
    chooser.setDialogTitle("実行ファイル(*.jar)出力先選択");
    int ret = chooser.showDialog(this, "選択");
    if(ret == JFileChooser.APPROVE_OPTION){
      targetFile = chooser.getSelectedFile();
	  // The stored and displayed path is the one DDFileIO.addExtension returns for the "jar"
	  // extension.
	  targetFile = DDFileIO.addExtension(targetFile, "jar");
	  
      fieldPath.setText(targetFile.getPath());
    }
  }
  
  // 出力ファイルに書き込む情報
  private String getInfoString(){
  	// Layout: the file name up to its last dot, then title, author and comment, one per line. For
  	// example, "puzzle.v2.jar" gives "puzzle.v2" on the first line.
  	StringBuffer out = new StringBuffer();
	String tmpStr = targetFile.getName(); // ファイル名
	// Needs a dot in the name: lastIndexOf returns -1 otherwise, and substring(0, -1) throws.
	out.append(tmpStr.substring(0, tmpStr.lastIndexOf("."))).append(System.getProperty("line.separator"));
	addStr(out, fieldTitle.getText()); // タイトル
	addStr(out, infoPanel.getAuther()); // 作者
	addStr(out, infoPanel.getComment()); // 作品コメント
	
	return out.toString(); 
  }
  
  // 空文字なら"no"
  private static void addStr(StringBuffer strBuf, String adStr){
    final String br = System.getProperty("line.separator");
    // An empty field is written as "no" so every field keeps its own line; getInfoFromPlayer reads
    // "no" in the title line as having no title.
    if(adStr.length() == 0) strBuf.append(NO_STR).append(br);
    else strBuf.append(adStr).append(br);
  }
  
  // データの適合条件をチェック
  private boolean checkDataConform(){
    // 出力ファイル未設定
    if(targetFile == null){
      frame.showErrorMessage("出力先を指定してください。");
      return false;
    }
    return true;
  }

  // プレイヤーファイル作成
  private void outputPlayer(){
	try{
	  // マニフエスト作成
	  Manifest manifest = new Manifest();
	  Attributes attributes = manifest.getMainAttributes();
	  attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
	  // Running the output JAR starts DDPanel, which is one of the copied classes.
	  attributes.put(Attributes.Name.MAIN_CLASS, "DDPanel");

	  // 書き込み開始（エラー時も閉じる）
	  try(JarOutputStream jos = new JarOutputStream(
	    new BufferedOutputStream(new FileOutputStream(targetFile)), manifest)){
	    // Entries go in this order: classes, info text, dot data, then the optional background;
	    // the stream is closed even if a step throws, and the IOException reaches the catch below.
	    copyPlayer(jos, CLASS_COPY);
	    makeTextFile(getInfoString(), jos, CREDIT_FILE);
	    makeTextFile(frame.puzzleField.getSaveString(), jos, DOTS_FILE);
	    Image backI = frame.puzzleField.getBackImage();
	    // Without a background image no back.png entry is written, and existBackImageInPlayer
	    // checks for exactly that entry.
	    if(backI != null) copyImage(backI, jos, BACK_FILE);
	  }
	  
	  // 成功のメッセージ
	  frame.showInfoMessage("出力しました", "完了");
	}
	catch(IOException ioe){
	  frame.showErrorMessage("出力中にエラー\n" + ioe.toString());
	}
  }

  // 実行JARから必要ファイルを出力JARファイルにコピー
  private static void copyPlayer(JarOutputStream jos, String[] targetClass)
    throws IOException{
	
	// プレイヤーの読み込み（閉じると読み込み中のストリームも閉じる）
	try(JarFile jarSelf = new JarFile(System.getProperty("user.dir") + 
	  System.getProperty("file.separator") + "DDPlayer.jar")){
	
	  // 一つづつコピー
	  for(int c = 0; c < targetClass.length; c++){
	    // Separate entries are used to look up the source and to start the target, so the target
	    // entry carries only its name.
	    JarEntry playerEntryFrom = new JarEntry(targetClass[c]);
	    BufferedInputStream bis = new BufferedInputStream(jarSelf.getInputStream(playerEntryFrom));
	  
	    JarEntry playerEntryTo = new JarEntry(targetClass[c]);
	    jos.putNextEntry(playerEntryTo);
	  
	    int b;
	    while( (b = bis.read()) != -1 ) jos.write(b);
	    // closeEntry ends this entry before the next putNextEntry; the per-entry input is closed
	    // here, while the JarFile itself is closed by try-with-resources.
	    jos.closeEntry();
	    bis.close();
	  }
	}
  }
  
  // テキスト出力
  private static void makeTextFile(String info, JarOutputStream jos, String targetName)
    throws IOException{
	  JarEntry settingEntry = new JarEntry(targetName);
	  jos.putNextEntry(settingEntry);
	  // Encoded with the platform default charset, the same one InputStreamReader uses when
	  // readTextFromPlayer reads it back.
	  jos.write(info.getBytes());
	  jos.closeEntry();
  }
  
  // 画像のコピー
  private void copyImage(Image img, JarOutputStream jos, String targetName)
    throws IOException{
	  // BufferdImageに変換
	  BufferedImage bufImage = new BufferedImage(img.getWidth(this), img.getHeight(this), BufferedImage.TYPE_INT_RGB);
	  Graphics g = bufImage.getGraphics();
	  g.drawImage(img, 0, 0, this);
	  
	  // byteへ変換
	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
	  // The image is encoded to PNG in memory first and the bytes are then streamed into the
	  // entry.
	  ImageIO.write(bufImage, "png", baos);
	  baos.flush();
	  byte[] imageInByte = baos.toByteArray();
	  baos.close();
	  
	  // バッファリング
	  InputStream is = new ByteArrayInputStream(imageInByte);
	  BufferedInputStream bis = new BufferedInputStream(is);

	  // 出力
	  JarEntry outEntry = new JarEntry(targetName);
	  jos.putNextEntry(outEntry);
	  int b;
	  while( (b = bis.read()) != -1 ) jos.write(b);
	  jos.closeEntry();
	  bis.close();
  }
  
  
  // 情報ファイルを読み込んでDDControlDialogにセット
  public void getInfoFromPlayer(DDControlDialog ctrl){
	String[] infoStr = readTextFromPlayer(CREDIT_FILE);
	// エラー処理
	if(infoStr == null){
	  frame.showErrorMessage("情報ファイルが存在しません");
	  return;
	}
	// Four lines are the minimum: file name, title, author and a first comment line, in the order
	// getInfoString wrote them.
	if(infoStr.length < 4){
	  frame.showErrorMessage("情報ファイルが間違っています");
	  return;
	}
	
	infoFile = infoStr[0]; // ファイル名
	// A title line of "no" means the title was left empty, so the file name is used as the title.
	if(infoStr[1].equals(NO_STR)){ // ファイル名がそのままタイトル
	  infoTitle = infoStr[0]; 
	}
	else{ // タイトルあり
	  infoTitle = infoStr[1];
	}
	// コメント
	StringBuffer com = new StringBuffer();
	// The comment may span several lines; each line from index 3 on is joined back with "\n".
	for(int c = 3; c < infoStr.length; c++){
	  com.append(infoStr[c]).append("\n");
	}
	
	// 情報をセット
	ctrl.setInfoData(infoStr[2], com.toString());
  }

  // ドットデータをプレイヤーから読み込む
  public String[] getDotsDataFromPlayer(){
	// Gives one string per line, or null when dots.csv is absent or cannot be read.
	return readTextFromPlayer(DOTS_FILE);
  }
  
  // 画像読み込み用の画像名を返す
  public String getDrawImageName(){
    // E.g. an infoFile of "puzzle" gives "puzzle_draw.png".
    return infoFile + DDSaveDialog.NAME_DRAW;
  }
  
  // 読み込みする背景画像を返す
  public Image getBackImageFromPlayer(){
	if(existBackImageInPlayer()){ // 背景あり
	  // The image is loaded as a class-path resource, not from the JAR file opened in
	  // existBackImageInPlayer.
	  return new ImageIcon(getClass().getResource(BACK_FILE)).getImage();
	}
    return null;
  }

  // 背景画像はあるかどうか調べる
  private boolean existBackImageInPlayer(){
	try{
	  // Looks in the working directory for a JAR named after infoFile.
	  JarFile jarFile = new JarFile(
	    System.getProperty("user.dir")
		+ System.getProperty("file.separator") + infoFile + ".jar");
	  for(Enumeration<JarEntry> e = jarFile.entries(); e.hasMoreElements();){
		JarEntry entry = e.nextElement();
		// Names are compared exactly, so only a back.png entry at the JAR root counts.
		if(entry.getName().equals(BACK_FILE)){ // 背景ファイルがある
		  jarFile.close();
		  return true;
		}
	  }
	  jarFile.close();
	  return false;
	}
	catch(IOException ioe){
	  // After reporting the error the method returns false, so no background is loaded.
	  frame.showErrorMessage("背景画像の確認でエラー\n" + ioe.toString());
	}
	return false; // 存在のせず
  }
  
  // テキストファイルの読み込み
  private String[] readTextFromPlayer(String target){
	try{
      // A name without a leading slash resolves relative to this class's package; these classes
      // declare no package, so that is the root where outputPlayer put the entries.
      InputStream is = getClass().getResourceAsStream(target);
      if(is == null) return null; // ファイルが存在しない
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      ArrayList<String> array = new ArrayList<String>(); // リストに一行づつ入れる
      String str;
      while( (str = br.readLine()) != null ){
        array.add(str);
      }
      br.close();
      // リストから戻り値作成
      String[] ret = new String[array.size()];
      // Copied into an array, one string per line with the line terminators removed.
      for(int i = 0; i < ret.length; i++) ret[i] = array.get(i);
      return ret;

    }
    catch(IOException e){
      frame.showErrorMessage("Player内テキストファイルの読み込みでエラー\n" + e.toString());
    }
	return null;
  }
  
}
