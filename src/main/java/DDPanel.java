/*
 * A Swing panel that edits a puzzle held in DDData. It paints the puzzle area, background image,
 * group marks with their numbers, optional answer lines, the freehand drawing layer and an
 * optional grid into an offscreen buffer. That buffer is copied to the screen, to a printed page
 * and to the preview dialog. Mouse and key events are turned into puzzle coordinates by removing
 * the centering offset bufX/bufY and the 20-pixel margin, then passed to DDData according to the
 * control dialog's mode. bufFlag marks the buffer as stale, so it is rebuilt only after a setter
 * or edit sets the flag. changed tracks unsaved edits and refreshes the frame title.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class DDPanel 
		extends JPanel 
		implements MouseListener, MouseMotionListener, KeyListener, ComponentListener, Printable{

	/**
	 * Font size of the grid labels, also used as their vertical offset and as how far vertical
	 * grid lines rise above the puzzle area.
	 */
	static final int FONT_BASE = 10;
	/**
	 * Sentinel meaning there is no previous mouse position, and the "nothing found" result of
	 * getNextNumber.
	 */
	static final int NO_DATA = -1;
	
	DDData puzzleData = new DDData();

	/**
	 * Offscreen image 40 pixels wider and taller than the puzzle, because the puzzle area is drawn
	 * at (20,20) with a 20-pixel margin on every side.
	 */
	Image bufImage;
	Graphics bufGraphics;	
	/**
	 * Offset at which the buffer is drawn inside the panel; it is nonzero only when the panel is
	 * larger than its preferred size, so the puzzle is centered.
	 */
	int bufX, bufY;
	/**
	 * True when the buffer must be rebuilt; paintBufImage does nothing while it is false and
	 * clears it after each rebuild.
	 */
	boolean  bufFlag = true;
	/**
	 * Last mouse position in puzzle coordinates, used for drag deltas and drawing segments;
	 * NO_DATA means no stroke is in progress (the constructor also sets oldX).
	 */
	int oldX, oldY = NO_DATA;
	DDControlDialog controlDialog;
	DDPreviewDialog previewDialog;
	
	int gridSize;
	boolean gridFlag, backViewFlag, drawViewFlag, cursorViewFlag, answerViewFlag;

	JScrollPane scrollEdge;
	/**
	 * Extra size the scroll pane has beyond this panel, subtracted when fitting the panel to the
	 * visible area.
	 */
	Dimension edgeMargin;
	boolean changed;
	
	DDFrame frame;
	/**
	 * True until the first buffer paint, which then sizes the frame and builds the control
	 * dialog's lists.
	 */
	boolean firstF;


	public static void main(String[] args) {
		DDFrame frame = new DDFrame(false);
		// With DO_NOTHING_ON_CLOSE the window system does not close the frame on its own;
		// setLocationRelativeTo(null) centers it on the screen.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);
		frame.setLocationRelativeTo(null);
	}

	public DDPanel(DDFrame frm){
		super();
		oldX = NO_DATA;
		controlDialog = new DDControlDialog(frm);
		// bufImage is still null here; the preview receives the real image through setImage at the
		// end of each paintBufImage rebuild.
		previewDialog = new DDPreviewDialog(frm, bufImage);

		gridSize = 50;
		gridFlag = false;
		backViewFlag = true;
		drawViewFlag = true;
		answerViewFlag = false;
		cursorViewFlag = true;
		setPreferredPanelSize();
		
		changed = false;
		frame = frm;
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addKeyListener(this);
		this.addComponentListener(this);

		firstF = true;


	}

	//JScrollPaneをセットする。
	public void setScrollEdge(JScrollPane scroll){
		scrollEdge = scroll;
		// Measures the current gap between the scroll pane and this panel; if either difference is
		// 0, as when neither has been laid out yet, a 3x3 margin is used instead.
		edgeMargin = new Dimension(
				scrollEdge.getWidth() - this.getWidth(), scrollEdge.getHeight() - this.getHeight());
		if(edgeMargin.width == 0 || edgeMargin.height == 0){
			edgeMargin = new Dimension(3,3);
		}
	}

	private void makeBufImage(){
		// Sizes the buffer from the current puzzle dimensions.
		makeBufImage(puzzleData.width, puzzleData.height);
	}
	private void makeBufImage(int wd, int ht){

		try {
			// Component.createImage returns null while the component is not displayable, so the
			// null check below leaves bufGraphics unchanged in that case.
			bufImage = createImage(wd + 40, ht + 40);
		} catch (Exception e) {
			frame.showErrorMessage("バッファー画像の作成中にエラーが発生しました。");
			return;
		}
		if(bufImage != null){
			bufGraphics = bufImage.getGraphics();
			bufGraphics.setColor(this.getBackground());
		}
	}

	//-------------------------------------メニュー項目系
	//問題のフォーマット
	public void formatPuzzle(int wd, int ht, int dMx){
		// Order matters: the data is reset first, then the buffer and preferred size follow the
		// new dimensions, and the dialog's mark lists are rebuilt for dMx with group 0 selected; a
		// fresh puzzle counts as unchanged.
		puzzleData.formatPuzzle(wd, ht, dMx);
		
		makeBufImage(wd, ht);
		bufFlag = true;
		setPreferredPanelSize();
		controlDialog.formatGroupIndivisulaMarkNumList(dMx);
		controlDialog.setGroupData(0);
		setChanged(false);
		requestFocus();

	}
	public void changePuzzle(int wd, int ht, int chMx){
		// DDData returns an error message, or null on success; on error nothing else is touched.
		String ret = puzzleData.changePuzzle(wd, ht, chMx);
		if(ret != null){
			frame.showErrorMessage(ret);
			return;
		}

		makeBufImage(wd, ht);
		bufFlag = true;
		setPreferredPanelSize();
		
		controlDialog.updateGroupIndivisulaMarkNumList(chMx);
		controlDialog.formatNumberList();
		// Resizing an existing puzzle counts as an unsaved edit.
		setChanged(true);
		requestFocus();
	}

	//すべてのグループのループデータを消去する。
	public void clearAllDot(){
		puzzleData.clearAllDot();
		
		// The dialog's number list is reset alongside the data.
		controlDialog.formatNumberList();
		changeRepaint();
	}

	//問題文に特定のエラーがないか確認する。
	public String checkQuestion(){
		return puzzleData.checkQuestion();
	}
	
	//-------------------------------------表示編集系
	public void changePuzzleMode(int mode){
		controlDialog.changeTab(mode);
		requestFocus();
	}

	public void setAnswerViewFlag(boolean f){
		// View-only toggles rebuild the buffer without marking the puzzle as changed.
		answerViewFlag = f;
		bufRepaint();
	}
	public void setGridFlag(boolean f){
		gridFlag = f;
		// Sets bufFlag and relies on setPreferredPanelSize, whose setBufPoint ends with repaint().
		bufFlag = true;
		setPreferredPanelSize();
	}
	public void setCursorViewFlag(boolean f){
		cursorViewFlag = f;
		bufRepaint();
	}
	public void setBackViewFlag(boolean f){
		backViewFlag = f;
		bufRepaint();
	}
	public void setDrawViewFlag(boolean f){
		drawViewFlag = f;
		bufRepaint();
	}

	public boolean checkChanged(){
		return changed;
	}
	public void setChanged(boolean f){
		changed = f;
		// Skips the title refresh when no frame is set.
		if(frame != null){
			frame.setTitleString();
		}
	}
	public void setSizeMax(DDNewDialog newDialog){
		newDialog.setSizeMax(puzzleData.width, puzzleData.height, puzzleData.getNumberMax());
	}
	//各数字オブジェクトの位置を、最近傍のルートに合わせる。
	public void adjustNumberPos(){
		// Snaps the numbers of the group currently selected in the control dialog, then marks the
		// puzzle changed.
		puzzleData.adjustNumberPos(controlDialog.mGroupSelected);
		changeRepaint();
	}

	public int getGridSize(){
		return gridSize;
	}
	public void setGridSize(int grid){
		gridSize = grid;
		bufFlag = true;
		setPreferredPanelSize();
	}
	//EdgePanelの大きさに合わせてこのパネルのサイズを変更する。
	public void adjustPanelSize(){
		// The panel fills the visible scroll area but never shrinks below its preferred size;
		// scroll width 600, margin 3 and preferred 440 give 597. setScrollEdge must have been
		// called first.
		int w = Math.max(scrollEdge.getWidth() - edgeMargin.width, getPreferredSize().width);
		int h = Math.max(scrollEdge.getHeight() - edgeMargin.height, getPreferredSize().height);
		this.setSize(w, h);
	}

	private void setPreferredPanelSize(){
		// Puzzle size plus the 20-pixel margin on both sides; a 400x300 puzzle gives 440x340.
		int preferredWidth = puzzleData.width + 40;
		int preferredHeight = puzzleData.height + 40;
		this.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		setBufPoint();
	}
	private void setBufPoint(){
		Dimension d = this.getPreferredSize();
		if(getWidth() <= d.width){
			bufX = 0;
		} else{
			// Centers the buffer; panel width 600 with preferred 440 gives (600-440)>>1 = 80.
			bufX = 0 + ((getWidth() - d.width) >> 1);
		}
		if(this.getHeight() <= d.height){
			bufY = 0;
		} else{
			bufY = 0 + ((this.getHeight() - d.height) >> 1);
		}
		repaint();
	}
	public Dimension getSizeDifference(){
		// Positive when the visible area is larger than the puzzle needs, negative when it does
		// not fit; width 597, visible 597 and preferred 440 give 157.
		int w = Math.min(this.getWidth(), scrollEdge.getWidth() - edgeMargin.width)
			- this.getPreferredSize().width;
		int h = Math.min(this.getHeight(), scrollEdge.getHeight() - edgeMargin.height) 
			- this.getPreferredSize().height;
		return new Dimension(w, h);
	}

	public void setDialogPos(boolean viewFlag){
		Point frmPos = frame.getLocation();
		// The control dialog goes to the right of the frame and the preview to its left, tops
		// aligned.
		controlDialog.setLocation(frmPos.x + frame.getWidth(), frmPos.y);
		previewDialog.setLocation(frmPos.x - previewDialog.getWidth(), frmPos.y);
		if(viewFlag){
			showControlDialog(true);
			showPreviewDialog(true);
		}
	}

	//-------------------------------------画像描写系	
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		// Rebuilds the buffer only if it is stale, then draws it at the centering offset.
		paintBufImage();
		g.drawImage(bufImage, bufX, bufY, this);
	}
	//印刷用
	public void paintGraphic(Graphics g){
		paintBufImage();
		g.drawImage(bufImage, 0, 0, this);
	}

	public int print(Graphics g, PageFormat fmt, int index)
	throws PrinterException {
		// Everything fits on page 0; later pages are reported as absent.
		if (index > 0){
			return NO_SUCH_PAGE;
		}
		int x = (int)fmt.getImageableX();
		int y = (int)fmt.getImageableY();
		g.translate(x, y);
		double pageW = fmt.getImageableWidth();
		double pageH = fmt.getImageableHeight();
		int fieldW = this.getPreferredSize().width;
		int fieldH = this.getPreferredSize().height;
		double ratioW = pageW / fieldW;
		double ratioH = pageH / fieldH;
		double ratio = 1.0;
		// Only scales down, never up: ratio stays 1.0 when the page fits both ways, otherwise the
		// smaller ratio is taken; an 800x600 field on a 500x700 page gives 0.625 and prints at
		// 500x375.
		if(ratioW < 1.0 || ratioH < 1.0){
			ratio = ratioW < ratioH ? ratioW : ratioH;
		}
		paintBufImage();
		Dimension d = this.getPreferredSize();
		g.drawImage(bufImage, 0, 0
			, (int)(d.width * ratio), (int)(d.height * ratio), this); 
		return PAGE_EXISTS;
	}
	private void paintBufImage(){
		if(!bufFlag) return;

		if(bufImage == null){
			// Created lazily here because createImage needs a displayable component.
			makeBufImage();
		}
		//２回目でパネルが作成された時。
		if(firstF){
			// Runs once, on the first rebuild: the frame is sized, the dialog's lists are built
			// for the current number maximum, and group 0 is selected.
			frame.fitFrameSize(true, true);
			
			controlDialog.formatGroupIndivisulaMarkNumList(puzzleData.getNumberMax());
			controlDialog.setGroupData(0);
			firstF = false;
		}
		
		int bx = 20; //描写の左上隅のX座標 
		int by = 20; //描写の左上隅のY座標
		//背景色・線色
		bufGraphics.setColor(this.getBackground());
		// Clears the whole buffer, margin included, to the panel background.
		bufGraphics.fillRect(0, 0, bufImage.getWidth(this), bufImage.getHeight(this));
		
		bufGraphics.setColor(Color.white);
		bufGraphics.fillRect(bx, by, puzzleData.width, puzzleData.height);
		bufGraphics.setColor(Color.black);
		// Black border drawn one pixel outside the white puzzle area.
		bufGraphics.drawRect(bx -1, by -1, puzzleData.width + 2, puzzleData.height + 2);
		if(backViewFlag){
			//背景画像を設定
			Image img = puzzleData.getBackImage();
			if(img != null){
				bufGraphics.drawImage(puzzleData.backImage, bx, by, this);
			}	
		}
		
		DDGroup[] grps = puzzleData.groups;
		
		//-------------------カーソル系
		if(cursorViewFlag){
			ArrayList<int[]> dotsS = puzzleData.dotsSelected;

			bufGraphics.setColor(Color.CYAN);
			for(int s=0; s < dotsS.size(); s++){
				int[] dot = dotsS.get(s);
				paintDotCursol(dot, grps, bx, by);
			}
			if(puzzleData.dotOvered != null){
				bufGraphics.setColor(Color.ORANGE);
				paintDotCursol(puzzleData.dotOvered, grps, bx, by);
			}else if(puzzleData.numOvered != null){
				bufGraphics.setColor(Color.MAGENTA);
				paintDotCursol(puzzleData.numOvered, grps, bx, by);				
			}else if(puzzleData.dotGriped != null){
				bufGraphics.setColor(Color.ORANGE);
				paintDotCursol(puzzleData.dotGriped, grps, bx, by);
			}else if(puzzleData.numGriped != null){
				bufGraphics.setColor(Color.MAGENTA);
				paintDotCursol(puzzleData.numGriped, grps, bx, by);				
			}
		}
		
		//-------------------回答線系
		if(answerViewFlag){
			bufGraphics.setColor(Color.LIGHT_GRAY);
			Graphics2D bufG2 = (Graphics2D)bufGraphics; 
			bufG2.setStroke(new BasicStroke(2.0F));

			for(int g=0; g < grps.length; g++){
				int startNI =  getNextNumber(0, grps[g]);
				if(startNI == NO_DATA) continue;
				for(int n = startNI; n < grps[g].dotNumber.length -1; n++){
					if(grps[g].dotNumber[n+1] == null){
						n = getNextNumber(n+2, grps[g]);
						if(n == NO_DATA) break;
						n--;
					} else{
						Point startP = grps[g].dotNumber[n];
						Point endP = grps[g].dotNumber[n+1];
						bufG2.draw(new Line2D.Double(bx + startP.x, by + startP.y , bx + endP.x, by + endP.y));
					}
				}				
			}
		} 
		
		//-------------------グループのマーク系
		for(int g=0; g < grps.length; g++){
			
			// Each group uses its own mark size as font size; marks are offset by r so they sit
			// centered on the dot.
			bufGraphics.setFont(new Font(null, Font.PLAIN, grps[g].markSize));
			bufGraphics.setColor(grps[g].markColor);
			int r = DDData.getRadius(grps[g].markSize);
			for(int n=0; n < grps[g].dotNumber.length; n++){
				if(grps[g].dotNumber[n] != null){
					Point ptD = grps[g].dotNumber[n];
					Point ptN = grps[g].numberPos[n];
					// The start and end indices get their own mark types, and every other point
					// gets the group's common mark.
					if(n == grps[g].startMarkNumIdx){
						bufGraphics.drawString(
							DDGroup.T_MARK[grps[g].startMarkType], bx + ptD.x -r , by + ptD.y +r);
					}else if(n == grps[g].endMarkNumIdx){
						bufGraphics.drawString(
							DDGroup.T_MARK[grps[g].endMarkType], bx + ptD.x -r , by + ptD.y +r);
					}else{
						bufGraphics.drawString(
							DDGroup.T_MARK[grps[g].typeMark], bx + ptD.x -r , by + ptD.y +r);
					}
					// typeNum 0 labels points 1-based; other types read labels from T_NUM and fall
					// back to T_NUM[0][0] past the table's end. Labels sit at the dot plus its
					// numberPos offset.
					if(grps[g].typeNum == 0){
						bufGraphics.drawString(
							String.valueOf(n+1), bx + ptD.x + ptN.x, by + ptD.y + ptN.y);						
					} else if(n < DDGroup.T_NUM[grps[g].typeNum].length){
						bufGraphics.drawString(
							DDGroup.T_NUM[grps[g].typeNum][n], bx + ptD.x + ptN.x, by + ptD.y + ptN.y);
					}else{
						bufGraphics.drawString(
							DDGroup.T_NUM[0][0], bx + ptD.x + ptN.x, by + ptD.y + ptN.y);
					}
				}
			}
			//フリー空間
			for(int f= 0; f < grps[g].dotFree.size(); f++){
				Point ptD = grps[g].dotFree.get(f);
				bufGraphics.drawString(DDGroup.T_MARK[grps[g].typeMark],
					bx + ptD.x -r , by + ptD.y +r);
			}
		}
		
		//---------------描写系
		if(drawViewFlag){
			// The drawing layer goes over the marks so strokes stay visible.
			bufGraphics.drawImage(puzzleData.drawImage , bx, by, this);
		}

		//---------------グリッド系
		if(gridFlag){
			// Horizontal lines every gridSize pixels run 20 pixels past the right edge and carry
			// their y value there; vertical lines start FONT_BASE above the area and carry their x
			// value above it. A height of 300 with gridSize 50 gives lines at 0, 50, …, 300.
			bufGraphics.setFont(new Font(null, Font.ITALIC, FONT_BASE));
			bufGraphics.setColor(Color.GRAY);
			for(int h=0; h <= puzzleData.height; h+=gridSize){
				bufGraphics.drawLine(bx, by + h, bx + puzzleData.width +20, by + h);
				bufGraphics.drawString(
					String.valueOf(h), bx + puzzleData.width, by + FONT_BASE + h);
			}
			for(int w=0; w <= puzzleData.width; w+=gridSize){
				bufGraphics.drawLine(bx + w, by-FONT_BASE, bx + w, by + puzzleData.height);
				bufGraphics.drawString(
					String.valueOf(w), bx + w , by);
			}			
		}
		// Clears the stale mark before pushing the finished image to the preview.
		bufFlag = false;
		previewDialog.setImage(bufImage);
	}
	
	private int getNextNumber(int startNI, DDGroup grp){
		// Searches only up to length-2, so the last index is never returned; a lone final point
		// has no following segment anyway. Returns NO_DATA when nothing is found.
		for(int n = startNI; n < grp.dotNumber.length -1; n++){
			if(grp.dotNumber[n] != null){
				return n;
			}
		}
		return NO_DATA;
	}
	/**
	 * dot[S_GROUP] is the group index and dot[S_NUMBER] the point index. When isDot holds,
	 * dot[S_TYPE] picks a free dot (ST_FREE, no number offset) or a numbered dot (ST_NUM). Draws a
	 * 2r square around the dot, a line to its number, and a disc of radius R_GRIP there.
	 */
	private void paintDotCursol(int[] dot, DDGroup[] grps, int bx, int by){

		int r = DDData.getRadius(grps[dot[DDData.S_GROUP]].markSize);
		Point ptD, ptN;
		// Entries that isDot rejects are read as numbered points, the same as ST_NUM; an unknown
		// type draws at the puzzle origin.
		if(DDData.isDot(dot)){
			switch(dot[DDData.S_TYPE]){
			case DDData.ST_FREE:
				ptD = grps[dot[DDData.S_GROUP]].dotFree.get(dot[DDData.S_NUMBER]);
				ptN = new Point(0,0);
				break;
			case DDData.ST_NUM:
				ptD = grps[dot[DDData.S_GROUP]].dotNumber[dot[DDData.S_NUMBER]];
				ptN = grps[dot[DDData.S_GROUP]].numberPos[dot[DDData.S_NUMBER]];						
				break;
			default:
				ptD = new Point(0,0);
				ptN = new Point(0,0);						
			}
		} else{
			ptD = grps[dot[DDData.S_GROUP]].dotNumber[dot[DDData.S_NUMBER]];
			ptN = grps[dot[DDData.S_GROUP]].numberPos[dot[DDData.S_NUMBER]];
		}
		
		// Square of side 2r centered on the dot, a line to its number, and a grip disc at the
		// number.
		bufGraphics.drawRect(bx + ptD.x -r , by + ptD.y-r, r*2, r*2);	
		bufGraphics.drawLine(
			bx + ptD.x, by + ptD.y, bx + ptD.x + ptN.x, by + ptD.y + ptN.y);
		bufGraphics.fillOval(
			bx + ptD.x + ptN.x-DDData.R_GRIP, by + ptD.y + ptN.y-DDData.R_GRIP,
			DDData.R_GRIP*2, DDData.R_GRIP*2);		
	}
	
	//------------------描写・再描写系
	public void changeRepaint(){
		// Edits go through here and set changed; selection, hover and group changes use bufRepaint
		// alone.
		setChanged(true);
		bufRepaint();
	}
	public void bufRepaint(){
		bufFlag = true;
		repaint();
	}


	//--------------------- 保存読込文字列系
	public boolean setLoadString(String[] ld){
		boolean ret = puzzleData.setLoadString(ld);
		// On failure only focus is requested; the buffer and the dialog keep their previous state.
		if(ret == true){
			makeBufImage();
			bufFlag = true;
			setPreferredPanelSize();
			controlDialog.formatGroupIndivisulaMarkNumList(puzzleData.getNumberMax());
			controlDialog.setGroupData(0);
		}
		requestFocus();
		return ret;
	}

	public String getSaveString(){
		requestFocus();
		return puzzleData.getSaveString();
	}

	public Image getDrawImage(){
		return puzzleData.getDrawImage();
	}

	public void formatDrawImage(){
		puzzleData.formatDrawImage();
	}
	public boolean setDrawImage(Image img){
		String ret = puzzleData.setDrawImage(img);
		// A non-null result is an error message, shown to the user, and the result is false.
		if(ret != null){
			frame.showErrorMessage(ret);
			return false;
		}
		return true;
	}

	public Image getBackImage(){
		return puzzleData.getBackImage();
	}
	public void setBackImage(Image img){
		puzzleData.setBackImage(img);
	}

	//------------------- ダイアログ表示系
	public void showControlDialog(boolean st){
		controlDialog.setVisible(st);
		requestFocus();
	}
	public void showPreviewDialog(boolean st){
		previewDialog.setVisible(st);
		requestFocus();
	}




	//===============マウス＆キー　リスナー系===============================
	public void mouseReleased(MouseEvent e){
		// Ends the stroke so the next drag starts a new segment, and releases any gripped dot.
		oldY = NO_DATA;
		oldX = NO_DATA;

		if(puzzleData.disgripDot()){
			bufRepaint();
		}
	}
	public void mouseEntered(MouseEvent e) {

	}
	public void mouseExited(MouseEvent e) {
		oldY = NO_DATA;
		oldX = NO_DATA;
		// The hover is cleared first; the grip release is attempted only when clearing the hover
		// reported no change.
		if(puzzleData.disoverDot() || puzzleData.disgripDot()){
			bufRepaint();
		}
	}
	public void mousePressed(MouseEvent e) {

		// Converts to puzzle coordinates; a press at 120 with bufX 80 gives x = 20.
		int x = e.getX() - bufX -20;
		int y = e.getY() - bufY -20;

		// Outside the puzzle area the stroke is reset and only focus is taken.
		if(x < 0 || x > puzzleData.width
				|| (y < 0) || (y > puzzleData.height)){
			oldY = NO_DATA;oldX = NO_DATA;

			requestFocus();
			return;
		}
		switch(controlDialog.mode){
		case DDControlDialog.M_DRAW:
			boolean rightF = checkRight(e);

			//x,yで線を描く円が切り取られるときの座標を調整する。
			int r = controlDialog.getDrawRadius(rightF);
			// Clamps the point so the brush circle of radius r stays inside; with r=5, x=2 becomes
			// 5, and in a 400-wide puzzle x=398 becomes 395.
			if(x < r){
				x = r;
			}else if(x > puzzleData.width - r){
				x = puzzleData.width - r;
			}
			if(y < r){
				y = r;
			}else if(y > puzzleData.height- r){
				y = puzzleData.height - r;
			}


			// A zero-length segment leaves a dot at the press point.
			puzzleData.drawDrawImage(x, y, x, y, rightF, controlDialog);

			oldX = x;
			oldY = y;
			changeRepaint();
			break;
		// M_GROUP tries a group change first and then falls through to the grip handling of M_POINT.
		case DDControlDialog.M_GROUP:
			//グループの変更
			if(puzzleData.changeGroup(x, y, controlDialog)){
				bufRepaint();
			}
		case DDControlDialog.M_POINT: //グループの変更もある。
			// Stores the press point so the first drag delta is measured from it; a successful
			// grip also clears the hover highlight.
			oldX = x;
			oldY = y;

			if(puzzleData.gripDot(x, y, controlDialog)){
				puzzleData.disoverDot();
				bufRepaint();
			}
			break;
		}
	}

	public void mouseClicked(MouseEvent e){
		int x = e.getX() - bufX -20;
		int y = e.getY() - bufY -20;

		if(x < 0 || x > puzzleData.width
				|| (y < 0) || (y > puzzleData.height)){
			return;
		}

		switch(controlDialog.mode){
		case DDControlDialog.M_GROUP:
		case DDControlDialog.M_POINT:
			boolean rightF = checkRight(e);
			
			// Shift-click selects in both modes; without Shift only M_POINT edits.
			if(e.isShiftDown()){
				//選択
				if(puzzleData.selectPoint(controlDialog, x, y, rightF)){
					bufRepaint();
				}

			} else{
				// Without Shift, M_GROUP only selects; adding and deleting points is left to
				// M_POINT.
				if(controlDialog.mode == DDControlDialog.M_GROUP){
					break;
				}
				//追加・削除
				if(rightF){
					//右クリックがドットの選択範囲にあったら、
					//選択されたオブジェクトをすべて削除する。
					if(puzzleData.isSelectedFromPos(controlDialog, x, y)){
						if(puzzleData.deleteSelectedDots(controlDialog)){
							changeRepaint();
						}
						break; //マウスreleaseも呼ばれることに注意！	
					}else if(puzzleData.deletePoint(controlDialog, x, y)){
						changeRepaint();
					}																	
				} else{

					if(puzzleData.addPoint(controlDialog, x, y)){
						changeRepaint();
					}
				}
			}
			break;
		}
		requestFocus();

	}
	public void mouseDragged(MouseEvent e){
		int x = e.getX() - bufX -20;
		int y = e.getY() - bufY -20;

		if(x < 0 || x > puzzleData.width
				|| (y < 0) || (y > puzzleData.height)){

			// Leaving the area drops any grip and ends the stroke.
			oldY = NO_DATA;
			oldX = NO_DATA;
			if(puzzleData.disgripDot()){
				bufRepaint();
			}

			return;
		}
		switch(controlDialog.mode){
		case DDControlDialog.M_DRAW:
			boolean rightF = checkRight(e);

			//x,yで線を描く円が切り取られるときの座標を調整する。
			int r = controlDialog.getDrawRadius(rightF);
			if(x < r){
				x = r;
			}else if(x > puzzleData.width - r){
				x = puzzleData.width - r;
			}
			if(y < r){
				y = r;
			}else if(y > puzzleData.height- r){
				y = puzzleData.height - r;
			}
			// After the stroke was reset, the segment starts at the current point instead of
			// joining the old one.
			if(oldX == NO_DATA){
				oldX = x;
				oldY = y;
			}
			puzzleData.drawDrawImage(oldX, oldY, x, y, rightF, controlDialog);

			oldX = x;
			oldY = y;
			changeRepaint();
			break;
		case DDControlDialog.M_GROUP: //あえて選択でも移動できることにする
		case DDControlDialog.M_POINT:
			// Moves the gripped dot by the change since the last event; from (100,50) to (104,47)
			// it moves by (4,-3).
			if(puzzleData.moveGripedDot(x - oldX, y - oldY)){
				changeRepaint();
			}
			oldX = x;
			oldY = y;
			break;
		}
	}

	public void mouseMoved(MouseEvent e) {
		int x = e.getX() - bufX -20;
		int y = e.getY() - bufY -20;

		if(x < 0 || x > puzzleData.width
				|| (y < 0) || (y > puzzleData.height)){
			return;
		}

		switch(controlDialog.mode){
		// Only M_GROUP and M_POINT update the hover highlight.
		case DDControlDialog.M_GROUP:
		case DDControlDialog.M_POINT:
			if(puzzleData.overDot(x, y, controlDialog)){
				bufRepaint();
			}
			break;
		}
	}

	//マウスの右クリックか、ctrl+クリックがされたかどうかを調べる。
	private boolean checkRight(MouseEvent e){
		// Ctrl+click counts as a right click.
		if(!SwingUtilities.isRightMouseButton(e)
				&& !e.isControlDown()){
			return false;
		}else{
			return true;
		}
	}

	public void keyReleased(KeyEvent e){

	}
	public void keyTyped(KeyEvent e){

	}
	public void keyPressed(KeyEvent e) {
		switch(e.getKeyCode()){
		case KeyEvent.VK_RIGHT:
			if(puzzleData.moveSelectedDots(controlDialog.mPointMovePix, 0)){
				changeRepaint();
			}
			break;
		case KeyEvent.VK_UP:
			// Up is a negative y step because screen y grows downward; each step is mPointMovePix
			// pixels.
			if(puzzleData.moveSelectedDots(0, -controlDialog.mPointMovePix)){
				changeRepaint();
			}
			break;
		case KeyEvent.VK_LEFT:
			if(puzzleData.moveSelectedDots(-controlDialog.mPointMovePix, 0)){
				changeRepaint();
			}
			break;			
		case KeyEvent.VK_DOWN:
			if(puzzleData.moveSelectedDots(0, controlDialog.mPointMovePix)){
				changeRepaint();
			}
			break;
		case KeyEvent.VK_DELETE:
			//ドットの削除
			if(puzzleData.deleteSelectedDots(controlDialog)){
				changeRepaint();
			}
			break;
		case KeyEvent.VK_P:
			//グループ番号　上げ
			if(puzzleData.plusGroup(controlDialog)){
				bufRepaint();
			}
			break;
		case KeyEvent.VK_M:
			//グループ番号　下げ
			if(puzzleData.minusGroup(controlDialog)){
				bufRepaint();
			}
			break;
		// Digit keys 1 to 9 on either keyboard select group indices 0 to 8; like P and M, they
		// repaint without marking the puzzle changed.
		case KeyEvent.VK_1:
		case KeyEvent.VK_NUMPAD1: //0
			//グループ番号　設定
			if(puzzleData.changeGroup(0, controlDialog)){
				bufRepaint();
			}
			break;
		case KeyEvent.VK_2:
		case KeyEvent.VK_NUMPAD2: //1
			//グループ番号　設定
			if(puzzleData.changeGroup(1, controlDialog)){
				bufRepaint();
			}
			break;
		case KeyEvent.VK_3:
		case KeyEvent.VK_NUMPAD3: //2
			//グループ番号　設定
			if(puzzleData.changeGroup(2, controlDialog)){
				bufRepaint();
			}
			break;
		case KeyEvent.VK_4:
		case KeyEvent.VK_NUMPAD4: //3
			//グループ番号　設定
			if(puzzleData.changeGroup(3, controlDialog)){
				bufRepaint();
			}
			break;
		case KeyEvent.VK_5:
		case KeyEvent.VK_NUMPAD5: //4
			//グループ番号　設定
			if(puzzleData.changeGroup(4, controlDialog)){
				bufRepaint();
			}
			break;
		case KeyEvent.VK_6:
		case KeyEvent.VK_NUMPAD6: //5
			//グループ番号　設定
			if(puzzleData.changeGroup(5, controlDialog)){
				bufRepaint();
			}
			break;
		case KeyEvent.VK_7:
		case KeyEvent.VK_NUMPAD7: //6
			//グループ番号　設定
			if(puzzleData.changeGroup(6, controlDialog)){
				bufRepaint();
			}
			break;
		case KeyEvent.VK_8:
		case KeyEvent.VK_NUMPAD8: //7
			//グループ番号　設定
			if(puzzleData.changeGroup(7, controlDialog)){
				bufRepaint();
			}
			break;
		case KeyEvent.VK_9:
		case KeyEvent.VK_NUMPAD9: //8
			//グループ番号　設定
			if(puzzleData.changeGroup(8, controlDialog)){
				bufRepaint();
			}
			break;
		}
	}
	public void componentHidden(ComponentEvent e){

	}
	public void componentMoved(ComponentEvent e){

	}
	public void componentResized(ComponentEvent e){
		// Recenters the buffer whenever the panel is resized.
		setBufPoint();
	}
	public void componentShown(ComponentEvent e){

	}

}
