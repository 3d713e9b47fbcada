import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;

/**
 * 点線エディタ
 * ・データクラス
 */
public class DDData extends Component {
	/**
	 * White with a zero top byte; MemoryImageSource without a ColorModel uses the default ARGB
	 * model, so pixels holding this value are fully transparent white, and every blank pixel of
	 * drawImage holds it.
	 */
	static final int PIX_ZERO = 0xffffff;	// RGB値（白）
	// 起動時初期値
	static final int DEF_WIDTH  = 600;		// ロード前のため初期値
	static final int DEF_HEIGHT = 800;		// ロード前のため初期値
	// 定数配列要素
	static final int R_GRIP = 3;		// つかんでいる番号のサイズ
	// 配列「上位点種別」
	static final int S_GROUP = 0;		// グループ
	static final int S_NUMBER = 1;		// 番号
	static final int S_TYPE = 2;		// 種別：フリー／ナンバー
	// 配列「選択点種別」
	static final int S_ALL_NUM = 2;		// 同一種別すべて
	static final int S_ALL_DOT = 3;		// すべて
	// ナンバー種別
	static final int ST_NULL = -1;		// その他の点
	static final int ST_FREE = 0;		// フリー（種類の境界）の点
	static final int ST_NUM = 1;		// ナンバーの点
	// 認識不可
	static final int NO_DATA = -1;

	/**
	 * Puzzle size in pixels; also the pixel size of drawImage, which every grab and rebuild below
	 * relies on.
	 */
	int width;
	int height;
	Image backImage = null;		// 背景の画像
	Image drawImage = null;		// 線画像
	
	DDGroup[] groups;						// グループの配列
	/**
	 * Insertion-ordered list of point descriptors; entries are matched by value through
	 * checkSelected, not by reference.
	 */
	ArrayList<int[]> dotsSelected;			// 選択されている点
	// 各点の状態：[0,1,2] = [グループ番号, 種類の配列番号, 種類]
	int[] dotGriped;
	/**
	 * Grab and hover state: the dot fields hold a point descriptor, the num fields a shorter
	 * number-label descriptor, and overDot and gripDot set at most one of each pair.
	 */
	int[] numGriped;
	int[] dotOvered;
	int[] numOvered;
	
	/*** 編集処理メソッド ***/
	// メイン画面起動時、メニューから新規作成時
	public DDData() {
		// Starts with a 600 x 800 blank canvas, one group and a number maximum of 100.
		formatPuzzle(DEF_WIDTH, DEF_HEIGHT, 100);
	}
	// 新規作成ダイアログOK時
	public void formatPuzzle(int wd, int ht, int dMx) {
		// Width and height must be set before formatDrawImage, which sizes the blank pixel buffer
		// from them.
		width = wd;
		height = ht;
		formatDrawImage();
		setBackImage(null);
		groups = new DDGroup[1];
		groups[0] = new DDGroup(dMx, this);
		dotsSelected = new ArrayList<int[]>();
		dotGriped = null;
		numGriped = null;
		dotOvered = null;
		numOvered = null;
	}
	// パズルサイズ変更ダイアログ
	public String changePuzzle(int wd, int ht, int dMx) {
		//-チェック-//
		// パズル外の点
		if (wd < width || ht < height) {
			// Out-of-range points are only possible when a side shrinks, so the scan is skipped
			// when both sides grow or stay equal.
			for (int g=0, gSz=groups.length; g < gSz; g++) {
				if (!groups[g].checkDotPos(wd, ht)) {
					return "範囲外に点があります。";
				}
			}
		}
		// 最大値より大きい番号
		if (dMx < getNumberMax()) {
			// A failing check returns the message before anything is changed, so a rejected resize
			// leaves the puzzle untouched.
			for (int g=0, gSz=groups.length; g < gSz; g++) {
				if (!groups[g].checkDotIndex(dMx)) {
					return "指定番号を超えた点があります。";
				}
			}
		}
		//-修正-//
		// パズルサイズ
		if (width != wd || height != ht) {
			// Called before width and height are updated because changeDrawImage reads the old
			// size to grab the current pixels.
			String ret = changeDrawImage(wd, ht);
			if (ret != null) {
				return ret;
			}
			width = wd;
			height = ht;
		}
		// 最大文字サイズ
		for (int g=0, gSz=groups.length; g < gSz; g++) {
			// Runs for every call, even when the maximum is unchanged, so all groups stay sized to
			// dMx.
			groups[g].adaptDotSize(dMx);
		}
		//-結果-//
		return null;
	}
	// 点すべて削除
	public void clearAllDot() {
		for (int g=0, gSz=groups.length; g < gSz; g++) {
			groups[g].clearAllDot();
		}
		dotsSelected.clear();
		disoverDot();
	}
	// 問題チェック
	public String checkQuestion() {
		// One block per group, headed with its 1-based number and followed by that group's own
		// report.
		String BR = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		for (int g=0, gSz=groups.length; g < gSz; g++) {
			sb.append("＜グループ "+(g+1)+" ＞").append(BR);
			sb.append(groups[g].checkQuestion()).append(BR);
		}
		return sb.toString();
	}
	// 番号最大値
	public int getNumberMax() {
		// All groups share one number count (addGroup creates new groups with this value), so
		// group 0 stands for all of them.
		return groups[0].dotNumber.length;
	}
	
	/*** 取得・反映 ***/
	// 背景画像取得
	public Image getBackImage() {
		return backImage;
	}
	// 背景画像設定
	public void setBackImage(Image img) {
		backImage = img;
	}
	// 線画像全消し
	public void formatDrawImage() {
		// Builds a width*height buffer filled with PIX_ZERO, i.e. a fully blank line layer.
		int[] pix = new int[width*height];
		for (int p=0, pSz=width*height; p < pSz; p++) {
			pix[p] = PIX_ZERO;
		}
		MemoryImageSource mimg = new MemoryImageSource(width, height, pix ,0 ,width);
		drawImage = this.createImage(mimg);
	}
	// 線画像変更（パズルサイズ変更）
	private String changeDrawImage(int newWd, int newHt) {
		int[] oldPix = new int[width*height];
		try {
			PixelGrabber pg = new PixelGrabber(drawImage, 0, 0, width, height, oldPix, 0, width);
			pg.grabPixels();
		} catch (InterruptedException ie) {
			return "線画の処理中にエラーが発生しました。"+System.getProperty("line.separator")+
					ie.getMessage();
		}
		int[] newPix = new int[newWd*newHt];
		for (int p=0, pSz=newWd*newHt; p < pSz; p++) {
			newPix[p] = PIX_ZERO;
		}
		// Only the overlapping top-left region is copied. Example: 600x800 resized to 400x900
		// gives sWd=400, sHt=800; columns 400..599 are dropped and rows 800..899 stay blank.
		int sWd = width  < newWd ? width  : newWd;
		int sHt = height < newHt ? height : newHt;
		for (int h=0; h < sHt; h++) {
			for (int w=0; w < sWd; w++) {
				newPix[newWd*h + w] = oldPix[width*h + w];
			}
		}
		MemoryImageSource mimg = new MemoryImageSource(newWd, newHt, newPix ,0 ,newWd);
		drawImage = this.createImage(mimg);
		return null;
	}
	// 線画像取得
	public Image getDrawImage() {
		// Lazily creates a blank layer when none exists yet.
		if (drawImage == null) {
			formatDrawImage();
		}
		return drawImage;
	}
	// 線画像変更
	public String setDrawImage(Image img) {
		// The incoming image must match the puzzle size exactly; no scaling is done.
		if (img.getWidth(this) != width || img.getHeight(this) != height) {
			return "線画のサイズが一致しません。";
		}
		int[] pix = new int[width*height];
		try {
			PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pix, 0, width);
			pg.grabPixels();
		} catch (InterruptedException ie) {
			return "線画の処理中にエラーが発生しました。"+System.getProperty("line.separator")+
					ie.getMessage();
		}
		for (int h=0; h < height; h++) {
			for (int w=0; w < width; w++) {
				// Any pixel whose RGB is white, whatever its alpha, is rewritten to PIX_ZERO so it
				// becomes transparent like the blank layer.
				if ((pix[width*h + w] & 0xffffff) == PIX_ZERO) {
					pix[width*h + w] = PIX_ZERO;
				}
			}
		}
		MemoryImageSource mimg = new MemoryImageSource(width, height, pix ,0 ,width);
		drawImage = this.createImage(mimg);
		return null;
	}
	// 線画バッファに描画
	public void drawDrawImage(int oldX, int oldY, int nowX, int nowY,
			boolean rightF, DDControlDialog ctrl) {
		// Each stroke segment grabs the whole layer, paints into the array and rebuilds the image,
		// so drawImage is replaced on every call.
		int[] pix = new int[width*height];
		try {
			PixelGrabber pg = new PixelGrabber(drawImage, 0, 0, width, height, pix, 0, width);
			pg.grabPixels();
		} catch (InterruptedException e) {
			// ignore
		}
		int dx = nowX - oldX;
		int dy = nowY - oldY;
		// Steps one pixel at a time along the longer axis and interpolates the other, so a steep
		// line has no gaps. The interpolation is int arithmetic, so the quotient is truncated
		// before Math.round. Example: (0,0) to (3,10), at y=5: 3*5/10 = 1, so x=1.
		if (Math.abs(dx) < Math.abs(dy)) {
			if (dy > 0) {
				for (int y=oldY; y <= nowY; y++) {
					int x = Math.round(oldX + dx * (y-oldY) / dy);
					dotDrawImage(pix, x, y, rightF, ctrl);
				}
			} else if (dy < 0) {
				for (int y=oldY; y >= nowY; y--) {
					int x = Math.round(oldX + dx * (y-oldY) / dy);
					dotDrawImage(pix, x, y, rightF, ctrl);
				}
			} else {
				// Zero-length segment (both deltas zero): stamps a single brush at the current
				// position.
				dotDrawImage(pix, nowX, nowY, rightF, ctrl);
			}
		} else {
			if (dx > 0) {
				for (int x=oldX; x <= nowX; x++) {
					int y = Math.round(oldY + dy * (x-oldX) / dx);
					dotDrawImage(pix, x, y, rightF, ctrl);
				}
			} else if (dx < 0) {
				for (int x=oldX; x >= nowX; x--) {
					int y = Math.round(oldY + dy * (x-oldX) / dx);
					dotDrawImage(pix, x, y, rightF, ctrl);
				}
			} else {
				dotDrawImage(pix, nowX, nowY, rightF, ctrl);
			}
		}
		MemoryImageSource mimg = new MemoryImageSource(width, height, pix ,0 ,width);
		drawImage = this.createImage(mimg);
		return;
	}
	private void dotDrawImage(int[] pix, int px, int py, boolean rightF, DDControlDialog ctrl) {
		// The brush is a square of side mDrawSizePen (or mDrawSizeErs when erasing) whose top-left
		// corner sits r pixels up and left of the point, with r taken from the control dialog for
		// the chosen button.
		int r = ctrl.getDrawRadius(rightF);
		if (!rightF) {
			for (int h=py - r; h < py - r + ctrl.mDrawSizePen; h++) {
				// Rows and columns outside the image are skipped, so a brush near an edge is
				// clipped instead of indexing out of the buffer.
				if (h < 0 || h >= height) {
					continue; }		// 画像外は描画しない
				for (int w=px - r; w < px - r + ctrl.mDrawSizePen; w++) {
					if (w < 0 || w >= width) {
						continue; }
					pix[width*h + w] = ctrl.mDrawColor.getRGB();
				}
			}
		} else {
			// Right button erases: the square is reset to PIX_ZERO using the eraser size.
			for (int h=py - r; h < py - r + ctrl.mDrawSizeErs; h++) {
				if (h < 0 || h >= height) {
					continue; }
				for (int w=px - r; w < px - r + ctrl.mDrawSizeErs; w++) {
					if (w < 0 || w >= width) {
						continue; }
					pix[width*h + w] = PIX_ZERO;
				}
			}
		}
	}
	// 点を追加
	public boolean addPoint(DDControlDialog ctrl, int px, int py) {
		// A miss returns an empty-kind descriptor, so checkDot lets it through and the switch
		// below treats it as empty space.
		int[] dot = getDotFromPos(px, py);
		if (!checkDot(dot, ctrl)) {
			return false;
		}
		switch (ctrl.mPointAddOpt01) {
		case DDControlDialog.MPO1_FREE:
			// Free mode: empty space gets a new free point, a number point is converted to free,
			// and clicking an existing free point does nothing.
			switch (dot[S_TYPE]) {
			case ST_NULL:
				groups[ctrl.mGroupSelected].addPointFree(px, py);
				break;
			case ST_FREE:
				return false;	// フリーポイントには追加しない
			case ST_NUM:
				groups[ctrl.mGroupSelected].changePointFree(dot[S_NUMBER], ctrl);
				ctrl.updateNumberList();
				break;
			default:
			}
			break;
		case DDControlDialog.MPO1_NUM_EMPTY:
		case DDControlDialog.MPO1_NUM_ALL:
			// 現在の追加順番番号取得
			if (ctrl.mPointAddTargetIdx == DDControlDialog.NO_INDEX) {
				ctrl.frame.showErrorMessage("使える番号が残っていません。");
				return false;
			}
			int targetNI = ctrl.mPointAddTargetIdx;
			// 必要な処理
			switch (dot[S_TYPE]) {
			case ST_NULL:
				if (!groups[ctrl.mGroupSelected].addPointNumber(px, py, targetNI, ctrl)) {
					return false;
				}
				break;
			case ST_FREE:
				if (!groups[ctrl.mGroupSelected].changePointNumberFromFree
					(dot[S_NUMBER], targetNI, ctrl)) {
						return false;}
				break;
			case ST_NUM:
				if (!groups[ctrl.mGroupSelected].changePointNumberFromNum
					(dot[S_NUMBER], targetNI, ctrl)) {
						return false;}
				break;
			default:
			}
			ctrl.updateNumberList();
			break;
		default:
		}
		return true;
	}
	// 点を削除
	public boolean deletePoint(DDControlDialog ctrl, int px, int py) {
		int[] dot = getDotFromPos(px, py);
		if (!checkDot(dot, ctrl)) {
			return false;
		}
		// Only points can be deleted; empty space returns false. In slide mode a number point is
		// removed with deletePointSlide, otherwise with deletePoint.
		switch (dot[S_TYPE]) {
		case ST_NULL:
			return false;
		case ST_FREE:
			groups[dot[S_GROUP]].deletePoint(dot[S_TYPE], dot[S_NUMBER], ctrl);
			break;
		case ST_NUM:
			if (ctrl.mPointAddOpt02 == DDControlDialog.MPO2_SLIDE) {
				groups[dot[S_GROUP]].deletePointSlide(dot[S_NUMBER], ctrl);
			} else {
				groups[dot[S_GROUP]].deletePoint(dot[S_TYPE], dot[S_NUMBER], ctrl);
			}
			ctrl.updateNumberList();
			break;
		}
		return true;
	}
	// 点を選択・解除
	public boolean selectPoint(DDControlDialog ctrl, int px, int py, boolean rightF) {
		int[] dot = getDotFromPos(px, py);
		if (!checkDot(dot, ctrl)) {
			return false;
		}
		switch (dot[S_TYPE]) {
		case ST_NULL:
			return false;
		case ST_FREE:
		case ST_NUM:
			// Left button selects and right button deselects, at the granularity set by the
			// dialog's selection option.
			switch (ctrl.mPointSelectOpt03) {
			case DDControlDialog.MPO3_SINGLE:
				if (!rightF) {
					return selectDot(dot);
				} else {
					return disselectDot(dot);
				}
			case DDControlDialog.MPO3_CONTINUE:
				Point contA;
				// A free point's run is just itself; a number point's run comes from
				// getContinueArea as an inclusive index range in x..y.
				if (dot[S_TYPE] == ST_FREE) {
					contA = new Point(dot[S_NUMBER], dot[S_NUMBER]);
				} else {
					contA = groups[dot[S_GROUP]].getContinueArea(dot[S_NUMBER]);
				}
				boolean cF = false;
				// Returns true if at least one point in the run changed selection state.
				for (int c=contA.x; c <= contA.y; c++) {
					if (!rightF) {
						if (selectDot(new int[]{dot[S_GROUP], c, dot[S_TYPE], })) {
							cF = true; }
					} else {
						if (disselectDot(new int[]{dot[S_GROUP], c, dot[S_TYPE], })) {
							cF = true; }
					}
				}
				return cF;
			case DDControlDialog.MPO3_GROUP:
				if (!rightF) {
					// Group mode replaces the whole selection with every point of the selected
					// group, but only when that list is larger than the current selection;
					// otherwise nothing changes.
					ArrayList<int[]> tmpDS = groups[ctrl.mGroupSelected]
							.selectAllDots(ctrl.mGroupSelected);
					if (dotsSelected.size() >= tmpDS.size()) {
						return false; }
					dotsSelected = tmpDS;
					return true;
				} else {
					if (dotsSelected.size() > 0) {
						dotsSelected.clear();
						return true;
					} else {
						return false;
					}
				}
			default:
				return false;
			}
		default:
			return false;
		}
	}
	// 選択している点の削除
	public boolean deleteSelectedDots(DDControlDialog ctrl) {
		if (dotsSelected.size() <= 0) {
			return false;
		}
		// 新→古順に削除
		for (int s=dotsSelected.size()-1; s >= 0; s--) {
			int[] dot = dotsSelected.get(s);
			if (ctrl.mPointAddOpt02 == DDControlDialog.MPO2_SLIDE && dot[S_TYPE] == ST_NUM) {
				groups[dot[S_GROUP]].deletePointSlide(dot[S_NUMBER], ctrl);
			} else {
				groups[dot[S_GROUP]].deletePoint(dot[S_TYPE], dot[S_NUMBER], ctrl);
			}
		}
		// Hover state is cleared because it may refer to points that no longer exist.
		disoverDot();
		ctrl.updateNumberList();
		return true;
	}
	// 選択されている点ならTrue
	public boolean isSelectedFromPos(DDControlDialog ctrl, int px, int py) {
		int[] dot = getDotFromPos(px, py);
		// Number-label hits are never considered selected; only points of the current group can
		// be.
		if (!isDot(dot)) {
			return false; }
		if (dot[S_GROUP] != ctrl.mGroupSelected) {
			return false; }
		if (checkSelected(dot) == -1) {
			return false; }
		return true;
	}
	// ナンバー位置調整
	public void adjustNumberPos(int gNI) {
		// Recomputes the label offset of every placed number in every group; unplaced numbers
		// (null) are skipped.
		for (int g=0, gSz=groups.length; g < gSz; g++) {
			Point[] dotN = groups[g].dotNumber;
			for (int d=0, dSz=dotN.length; d < dSz; d++) {
				if (dotN[d] == null) {
					continue; }
				groups[g].setNumPos(d, getFitPos(dotN[d], g, d));
			}
		}
	}
	// 周りの点から場所選択
	public Point getFitPos(Point ptD, int gNI, int tNI) {
		return getFitPos(ptD.x, ptD.y, gNI, tNI);
	}
	public Point getFitPos(int px, int py, int gNI, int tNI) {
		// 調査範囲を取得
		int radius = groups[gNI].markSize * 5;
		ArrayList<Point> dList = new ArrayList<Point>();
		for (int g=0, gSz=groups.length; g < gSz; g++) {
			dList = groups[g].getAroundDot(px, py, radius, dList);
		}
		// 点からの力ベクトルを取得
		double vx = 0;
		double vy = 0;
		// Each neighbour contributes L minus its distance, so a point at distance 0 would give
		// exactly L; that case is treated as the point itself and skipped.
		final double L = radius * Math.cbrt(2);
		for (int d=0; d < dList.size(); d++) {
			Point dPt = dList.get(d);
			double len = L - Math.hypot(dPt.x - px, dPt.y - py);
			if (len == L) { // 力0の点
				continue;
			}
			// atan2 of the negated offset points from the neighbour toward (px,py), so the force
			// pushes the label away from it.
			double rad = Math.atan2(-(dPt.y - py), -(dPt.x - px));
			vx += len * Math.cos(rad);
			vy += len * Math.sin(rad);
		}
		// 番号前後からの力ベクトルを取得
		if (tNI > 0 && groups[gNI].dotNumber[tNI-1] != null) {
			Point dPt = groups[gNI].dotNumber[tNI-1];
			double rad = Math.atan2(-(dPt.y - py), -(dPt.x - px));
			vx += L * Math.cos(rad);
			vy += L * Math.sin(rad);
		}
		if (tNI < getNumberMax()-1 && groups[gNI].dotNumber[tNI+1] != null) {
			Point dPt = groups[gNI].dotNumber[tNI+1];
			double rad = Math.atan2(-(dPt.y - py), -(dPt.x - px));
			vx += L * Math.cos(rad);
			vy += L * Math.sin(rad);
		}
		// 最も力の弱い隣を取得
		double rad;
		// With no net force the label goes straight up. Example: markSize 10 gives rad = -PI/2,
		// which falls into the last branch and returns (-10, -5).
		if (vx == 0 && vy == 0) {
			rad = -Math.PI * 1/2;	// 上固定
		} else {
			rad = Math.atan2(vy, vx);
		}
		// 隣を補正し、過度に点に近づかない程度の位置を返す
		if (rad > Math.PI * 1/2) {
			return new Point((int)(groups[gNI].markSize*Math.cos(rad)/2)-groups[gNI].markSize,
					(int)(groups[gNI].markSize*Math.sin(rad)/2)+groups[gNI].markSize );
		} else if (rad > 0) {
			return new Point((int)(groups[gNI].markSize*Math.cos(rad)/2),
					(int)(groups[gNI].markSize*Math.sin(rad)/2)+groups[gNI].markSize);
		} else if (rad > -Math.PI * 1/2) {
			return new Point((int)(groups[gNI].markSize*Math.cos(rad)/2),
					(int)(groups[gNI].markSize*Math.sin(rad)/2));
		} else {
			return new Point((int)(groups[gNI].markSize*Math.cos(rad)/2)-groups[gNI].markSize,
					(int)(groups[gNI].markSize*Math.sin(rad)/2) );
		}
	}
	
	/*** 参照 ***/
	// 点の領域内の点データを取得
	private int[] getDotFromPos(int px, int py) {
		// Groups are probed in index order and the first hit wins, so a lower group shadows a
		// higher one at overlapping spots.
		for (int g=0, gSz=groups.length; g < gSz; g++) {
			int[] dot = groups[g].getDotFromPos(px, py, g);
			if (dot != null) {
				return dot;
			}
		}
		return new int[]{NO_DATA, NO_DATA, ST_NULL};
	}
	// 点のチェック処理（存在点チェック、別グループチェック）
	private static boolean checkDot(int[] dot, DDControlDialog ctrl) {
		// A miss passes so that addPoint can place a new point there; a number-label hit fails
		// silently; a point of another group fails with a message.
		if (dot[S_GROUP] != NO_DATA) {			// 点がある場合
			if (!isDot(dot)) {					// 下位点がない
				return false;
			}
			if (dot[S_GROUP] != ctrl.mGroupSelected) {
				ctrl.frame.showErrorMessage("別グループの点は操作できません。");
				return false;
			}
		}
		return true;
	}
	// 下位点があるかチェック
	public static boolean isDot(int[] dot) {
		// Point descriptors have three entries; shorter arrays are number labels.
		if (dot.length >= 3) {
			return true;
		}
		return false;
	}
	
	/*** グループ操作メソッド ***/
	// 現在のグループを+1
	public boolean plusGroup(DDControlDialog ctrl) {
		if (groups.length <= 1) {
			return false;
		}
		// Cycles forward with wraparound. Example: three groups with group 2 selected moves to
		// group 0. A single group has nothing to cycle to.
		if (ctrl.mGroupSelected >= groups.length -1) {
			ctrl.setGroupData(0);
		} else {
			ctrl.setGroupData(ctrl.mGroupSelected+1);
		}
		return true;
	}
	// 現在のグループを-1
	public boolean minusGroup(DDControlDialog ctrl) {
		if (groups.length <= 1) {
			return false;
		}
		if (ctrl.mGroupSelected <= 0) {
			ctrl.setGroupData(groups.length-1);
		} else {
			ctrl.setGroupData(ctrl.mGroupSelected-1);
		}
		return true;
	}
	// 指定インデックスのグループに変更
	public boolean changeGroup(int gNI, DDControlDialog ctrl) {
		// Fails for an index past the end or for the group already selected, so callers can tell
		// whether a switch happened.
		if (gNI >= groups.length) {
			return false; }
		if (gNI == ctrl.mGroupSelected) {
			return false; }
		ctrl.setGroupData(gNI);
		return true;
	}
	public boolean changeGroup(int px, int py, DDControlDialog ctrl) {
		int[] dot = getDotFromPos(px, py);
		// Switches to whichever group owns the point or label under the cursor; empty space or the
		// current group does nothing.
		if (dot[S_GROUP] == NO_DATA) {
			return false; }
		if (dot[S_GROUP] == ctrl.mGroupSelected) {
			return false; }
		ctrl.setGroupData(dot[S_GROUP]);
		return true;
	}
	// グループ追加
	public int addGroup() {
		DDGroup[] tmpGroups = new DDGroup[groups.length + 1];
		for (int g=0, gSz=groups.length; g < gSz; g++) {
			tmpGroups[g] = groups[g];
		}
		// The new group gets the shared number count, keeping getNumberMax valid for every group;
		// the returned value is its index.
		tmpGroups[groups.length] = new DDGroup(getNumberMax(), this);
		groups = tmpGroups;
		return groups.length-1;
	}
	// 現在のグループを削除
	public int deleteGroup(int gNI) {
		// Copies every group except gNI, closing the gap. The return value is the group to select
		// next: the previous one, or 0 when group 0 was removed. Example: deleting 2 of 4 returns
		// 1.
		DDGroup[] tmpGroups = new DDGroup[groups.length - 1];
		for (int g=0; g < gNI; g++) {
			tmpGroups[g] = groups[g];
		}
		for (int g=gNI+1, gSz=groups.length; g < gSz; g++) {
			tmpGroups[g-1] = groups[g];
		}
		groups = tmpGroups;
		if (gNI == 0) {
			return gNI;
		}
		return gNI-1;
	}
	
	/*** つかみ・ドラッグメソッド ***/
	// マウスカーソルの下の点を霞表示
	public boolean overDot(int px, int py, DDControlDialog ctrl) {
		int[] dot = getDotFromPos(px, py);
		// The miss descriptor also has three entries, so it enters this branch and clears the
		// hover state.
		if (isDot(dot)) {
			if (dot[S_GROUP] == NO_DATA) {
				return disoverDot();
			}
			if (dot[S_GROUP] == ctrl.mGroupSelected && !dot.equals(dotOvered)) {
				dotOvered = dot;
				numOvered = null;
				return true;
			}
		} else if (dot[S_GROUP] == ctrl.mGroupSelected && !dot.equals(numOvered)) {
				dotOvered = null;
				numOvered = dot;
				return true;
		}
		return false;
	}
	// 霞表示解除
	public boolean disoverDot() {
		if (dotOvered == null && numOvered == null) {
			return false; }
		dotOvered = null;
		numOvered = null;
		return true;
	}
	// 点つかみ
	public boolean gripDot(int px, int py, DDControlDialog ctrl) {
		int[] dot = getDotFromPos(px, py);
		if (isDot(dot)) {
			// Sets only the grabbed field that matches what was hit; the other one is left as it
			// was.
			if (dot[S_GROUP] != NO_DATA && dot[S_GROUP] == ctrl.mGroupSelected) {
				dotGriped = dot;
				return true;
			}
		} else {
			if (dot[S_GROUP] == ctrl.mGroupSelected) {
				numGriped = dot;
				return true;
			}
		}
		return false;
	}
	// つかみ解放
	public boolean disgripDot() {
		if (dotGriped == null && numGriped == null) {
			return false; }
		dotGriped = null;
		numGriped = null;
		return true;
	}
	// つかみ位置からドラッグ
	public boolean moveGripedDot(int dx, int dy) {
		// A grabbed label takes priority over a grabbed point.
		if (numGriped != null) {
			Dimension dimN = getMovableDistance(dx, dy,
					groups[numGriped[S_GROUP]].getNumArea(numGriped[S_NUMBER]));
			if (dimN.width == 0 && dimN.height == 0) {
				return false; }
			moveNum(dimN, numGriped);
			return true;
		} else if (dotGriped != null) {
			// A grabbed point outside the selection moves alone; one inside it drags the whole
			// selection.
			if (checkSelected(dotGriped) == -1) {	// つかんだ点は非選択
				Dimension dimD = getMovableDistance(dx, dy,
						groups[dotGriped[S_GROUP]].getDotArea(dotGriped[S_TYPE], dotGriped[S_NUMBER]));
				if (dimD.width == 0 && dimD.height == 0) {
					return false; }
				moveDot(dimD, dotGriped);
				return true;
			} else {								// つかんだ点は選択中
				return moveSelectedDots(dx, dy);
			}
		}
		return false;
	}
	// ナンバーを移動
	private void moveNum(Dimension dimN, int[] num) {
		groups[num[S_GROUP]].numberPos[num[S_NUMBER]].x += dimN.width;
		groups[num[S_GROUP]].numberPos[num[S_NUMBER]].y += dimN.height;
	}
	// 点を移動
	private void moveDot(Dimension dimD, int[] dot) {
		switch (dot[S_TYPE]) {
		case ST_NULL:
			return;
		case ST_FREE:
			groups[dot[S_GROUP]].dotFree.get(dot[S_NUMBER]).x += dimD.width;
			groups[dot[S_GROUP]].dotFree.get(dot[S_NUMBER]).y += dimD.height;
			break;
		case ST_NUM:
			groups[dot[S_GROUP]].dotNumber[dot[S_NUMBER]].x += dimD.width;
			groups[dot[S_GROUP]].dotNumber[dot[S_NUMBER]].y += dimD.height;
			break;
		}
	}
	// 選択中のすべての点を移動
	public boolean moveSelectedDots(int dx, int dy) {
		if (dotsSelected.size() <=0) {
			return false; }
		// The whole selection moves by one clamped offset, so it stops as a block at the canvas
		// edge and keeps its shape.
		Dimension dimD = getMovableDistance(dx, dy, getSelectedDotsArea());
		if (dimD.width == 0 && dimD.height == 0) {
			return false; }
		for (int s=0, sSz=dotsSelected.size(); s < sSz; s++) {
			moveDot(dimD, dotsSelected.get(s));
		}
		return true;
	}
	// 選択中のすべての点の領域を取得
	private Rectangle getSelectedDotsArea() {
		// Starts the minimum at the far edges and the maximum at 0, then widens per point. The
		// Rectangle's width and height fields carry the right and bottom edges here, not sizes,
		// matching how getDotArea values are read in getMovableDistance.
		int up = height;
		int down = 0;
		int right = 0;
		int left = width;
		for (int s=0, sSz=dotsSelected.size(); s < sSz; s++) {
			int[] dot = dotsSelected.get(s);
			Rectangle rectD = groups[dot[S_GROUP]].getDotArea(dot[S_TYPE], dot[S_NUMBER]);
			if (up > rectD.y) {
				up = rectD.y;
			}
			if (down < rectD.height) {
				down = rectD.height;
			}
			if (right < rectD.width) {
				right = rectD.width;
			}
			if (left > rectD.x) {
				left = rectD.x;
			}
		}
		return new Rectangle(left, up, right, down);
	}
	// 領域の指定方向への移動可能範囲を返す
	private Dimension getMovableDistance(int dx, int dy, Rectangle rectD) {
		Dimension dimD = new Dimension();
		// 右方向・左方向
		if (dx > 0) {						// 右方向
			// Clamps the move so the area stays on the canvas. Example: width 600, right edge 590,
			// dx 20 gives 10; left edge 5, dx -20 gives -5. A zero dx or dy takes the left or up
			// branch and still yields 0.
			if (rectD.width + dx >= width) {
				dimD.width = width - rectD.width;
			} else {
				dimD.width = dx;
			}
		} else {							// 左方向
			if (rectD.x + dx <= 0) {
				dimD.width = 0 - rectD.x;
			} else {
				dimD.width = dx;
			}
		}
		// 上方向・下方向
		if (dy > 0) {						// 下方向
			if (rectD.height + dy >= height) {
				dimD.height = height - rectD.height;
			} else {
				dimD.height = dy;
			}
		} else {							// 上方向
			if (rectD.y + dy <= 0) {
				dimD.height = 0 - rectD.y;
			} else {
				dimD.height = dy;
			}
		}
		return dimD;
	}
	// 点を選択
	private boolean selectDot(int[] dot) {
		// Adds only when not already present, so the list never holds duplicates; the return value
		// tells whether anything changed.
		int sIdx = checkSelected(dot);
		if (sIdx == -1) {
			dotsSelected.add(dot);
			return true;
		}
		return false;
	}
	// 点を選択解除
	private boolean disselectDot(int[] dot) {
		int sIdx = checkSelected(dot);
		if (sIdx != -1) {
			dotsSelected.remove(sIdx);
			return true;
		}
		return false;
	}
	// 指定の点が選択されているか確認
	private int checkSelected(int[] dot) {
		for (int d=0; d < dotsSelected.size(); d++) {
			int[] dotS = dotsSelected.get(d);
			// Matches on all three fields, so the same index in another group or of another kind
			// is a different point; the result is the list position or -1.
			if (dotS[S_GROUP] == dot[S_GROUP] && dotS[S_NUMBER] == dot[S_NUMBER]
					&& dotS[S_TYPE] == dot[S_TYPE]) {
				return d;
			}
		}
		return -1;
	}
	// フリーポイント選択の交換・削除対応
	public void exchangeSelectedDot(int[] oldDot, int[] newDot) {
		// 指定の点を削除
		int sIdx = checkSelected(oldDot);
		// Replaces the old entry with the new one, or just drops it when newDot is null; the
		// replacement goes to the end of the list.
		if (sIdx != -1) {
			dotsSelected.remove(sIdx);
			// 該当点を新しい点に変更
			if (newDot != null) {
				dotsSelected.add(newDot); }
		}
		// これ以降の点のインデックスを-1
		if (oldDot[S_TYPE] != ST_FREE) {
			return; }
		for (int f=oldDot[S_NUMBER],
			fSz=groups[oldDot[S_GROUP]].dotFree.size(); f < fSz; f++) {
			// A new int[3] starts as zeros, so its kind is already ST_FREE (0).
			int[] nextDot = new int[3];
			nextDot[S_GROUP] = oldDot[S_GROUP];
			nextDot[S_NUMBER] = f+1;
			int fIdx = checkSelected(nextDot);
			if (fIdx != -1) {
				dotsSelected.remove(fIdx);
				dotsSelected.add(new int[]{oldDot[S_GROUP], f, ST_FREE, });
			}
		}
	}
	// 選択中の点を別グループに移動
	public void transferSelectedDots(int targetGNI, DDControlDialog ctrl) {
		// 削除で選択リストが縮むため、新→古順に異動
		for (int s=dotsSelected.size()-1; s >= 0; s--) {
			int[] dot = dotsSelected.get(s);
			switch (dot[S_TYPE]) {
			case ST_FREE:
				// Every moved point is added to the target as a free point, whatever its kind, and
				// then deleted from its source group.
				groups[targetGNI].addPointFree(groups[dot[S_GROUP]].dotFree.get(dot[S_NUMBER]));
				break;
			case ST_NUM:
				groups[targetGNI].addPointFree(groups[dot[S_GROUP]].dotNumber[dot[S_NUMBER]]);
				break;
			default:
				break;
			}
			groups[dot[S_GROUP]].deletePoint(dot[S_TYPE], dot[S_NUMBER], ctrl);
		}
	}
	/**
	 * 移動させた点を選択
	 * @param gNI グループ番号
	 * @param numS 移動させた点数
	 */
	public void reselectTransferedDots(int gNI, int numS) {
		// Selects the last numS free points of group gNI, taking them to be the ones just
		// transferred. Example: numS 2 with 7 free points selects indices 6 and 5.
		for (int t=1; t <= numS; t++) {
			dotsSelected.add(new int[]{
					gNI, groups[gNI].dotFree.size()-t, ST_FREE });
		}
	}
	
	/*** ファイル操作メソッド ***/
	// ロードデータセット
	public boolean setLoadString(String[] ld) {
		//-データ整合チェック-//
		if (ld == null || ld.length < 5) {
			// The layout is one header line "width,height,max" followed by four lines per group,
			// so the count must be 4k+1. Example: 9 lines give 2 groups.
			return false;
		}
		if(ld.length % 4 != 1) {
			return false;
		}
		DDGroup[] tmpGroups = new DDGroup[ld.length/4];
		//-基本情報取得・数値変換-//
		String[] sp = ld[0].split(",");
		if (sp.length != 3) {
			return false;
		}
		int tmpWidth;
		int tmpHeight;
		int dMx;
		try {
			tmpWidth  = Integer.parseInt(sp[0]);
			tmpHeight = Integer.parseInt(sp[1]);
			dMx       = Integer.parseInt(sp[2]);
		} catch (NumberFormatException nfe) {
			return false;
		}
		//-グループごとに情報取得-//
		for (int g=0; g < tmpGroups.length; g++) {
			int s = 1 + g*4;
			// Groups are built into a temporary array and fields are assigned only after all of
			// them parse, so a failure at any step leaves the current puzzle unchanged.
			tmpGroups[g] = new DDGroup(dMx, this);
			boolean ret = tmpGroups[g].setLoadString(
					dMx, ld[s], ld[s+1], ld[s+2], ld[s+3]);
			if (!ret) {
				return false;
			}
		}
		//-結果反映-//
		width =		tmpWidth;
		height =	tmpHeight;
		groups = 	tmpGroups;
		return true;
	}
	// セーブデータ取得
	public String getSaveString() {
		String BR = System.getProperty("line.separator");
		String CM = ",";
		StringBuilder ret = new StringBuilder();
		// 基本情報セット
		ret.append(width).append(CM);
		ret.append(height).append(CM);
		ret.append(getNumberMax());
		ret.append(BR);
		// グループ情報セット
		for (int g=0, gSz=groups.length; g < gSz; g++) {
			ret.append(groups[g].getSaveString());
		}
		// ファイルセット
		return ret.toString();
	}
	
	/*** 格子定数計算 ***/
	public static int getRadius(int base) {
		// Half the base rounded down, plus one. Example: 7 gives 4, 8 gives 5.
		return (base >> 1) + 1;
	}
}
