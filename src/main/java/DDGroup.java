/*
 * Keeps one group of a dot-to-dot puzzle: numbered dots in a fixed-length array where index n
 * holds number n+1, their label offsets in a parallel array, and a list of free dots, plus mark
 * and number display settings. Editing methods renumber, move and delete dots, and report each
 * index change to the shared DDData through exchangeSelectedDot so that selection entries follow
 * their dot. How a renumber behaves depends on the control dialog's mode (simple, continue or
 * slide), and each placement advances the dialog's next add target. getSaveString writes four
 * lines that setLoadString parses, checks in full and only then applies.
 */
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;

/**
 * 点線エディタ
 * ・グループクラス（点・番号・マークの設定）
 */
public class DDGroup {
	// マークサイズ（1刻みで連続すること）
	static final Integer[] T_SIZE = {
		8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };
	// マーク種類
	static final String[] T_MARK = { "●", "○", "■", "□", "▲", "△", "★", "☆", "×" };
	// 番号種類
	static final String[] T_NUM_S = { "数字", "ひらがな", "カタカナ", "英大文字", "英小文字" };
	// 番号種類ごとの表示文字（数字は行末を超えた時の表示のみ）
	static final String[][] T_NUM = {
		{ "?" },
		"あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをん".split(""),
		"アイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワヲン".split(""),
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ".split(""),
		"abcdefghijklmnopqrstuvwxyz".split("") };

	/**
	 * dotNumber and numberPos are parallel: a non-null dotNumber[n] is the dot numbered n+1 and
	 * numberPos[n] is its label offset, so editing methods set, move and clear both together; the
	 * length is the group's number maximum.
	 */
	Point[] dotNumber;			// 番号付きの点（配列番号 = 番号-1）
	Point[] numberPos;			// 番号の表示位置（点からの相対位置）
	/**
	 * Free dots are addressed by list position, so removing one shifts every later index down by
	 * one.
	 */
	ArrayList<Point> dotFree;	// 番号なしの点
	int markSize = 10;
	int typeMark = 0;
	int typeNum = 0;
	Color markColor = Color.black;
	/**
	 * Index into dotNumber, or -1; adaptDotSize clamps it to the new last index and setLoadString
	 * accepts only -1 to dMx-1.
	 */
	int startMarkNumIdx = -1;	// -1：指定なし
	int startMarkType = 0;
	int endMarkNumIdx = -1;
	int endMarkType = 0;
	DDData data;

	/**
	 * Both arrays start all null, meaning no numbered dots yet.
	 */
	public DDGroup(int dMx, DDData data) {
		dotNumber = new Point[dMx];
		numberPos = new Point[dMx];
		dotFree = new ArrayList<Point>();
		this.data = data;
	}

	/*** 番号リスト ***/
	// リスト文字列から配列番号へ
	public static int convertListStringToIndex(String str) {
		// Only the text before the first '-' is parsed, so "47-?" gives 46 and "3" gives 2; a
		// string that does not begin with an integer throws NumberFormatException.
		int p = str.indexOf("-");
		if (p != -1) {
			str = str.substring(0, p); }
		return Integer.parseInt(str) - 1;
	}
	// 未使用の番号リスト
	public void getEmptyNumberList(JComboBox<String> combo) {
		setNumberList(combo, true);
	}
	// 全ての番号リスト
	public void getAllNumberList(JComboBox<String> combo) {
		setNumberList(combo, false);
	}
	/**
	 * Number type 0 lists bare numbers; other types list "number-character", and numbers past the
	 * table fall back to T_NUM[0][0]. With hiragana (46 characters), n=45 gives "46-ん" and n=46
	 * gives "47-?".
	 */
	private void setNumberList(JComboBox<String> combo, boolean emptyF) {
		// Cleared first so a repeated call replaces the list instead of appending to it.
		combo.removeAllItems();
		for (int n=0, nSz=dotNumber.length; n < nSz; n++) {
			if (emptyF && dotNumber[n] != null) {
				continue; }
			if (typeNum == 0) {
				combo.addItem(String.valueOf(n+1));
			} else if (n < T_NUM[typeNum].length) {
				combo.addItem((n+1) + "-" + T_NUM[typeNum][n]);
			} else {
				combo.addItem((n+1) + "-" + T_NUM[0][0]);
			}
		}
	}

	/*** 参照 ***/
	// 点の領域（x, y, width, height = 左, 上, 右, 下）
	public Rectangle getDotArea(int type, int idx) {
		// The Rectangle's width and height hold the right and bottom edges, not sizes, which is
		// the form isInArea expects; r comes from the mark size, so larger marks give a larger hit
		// area.
		Point pt;
		if (type == DDData.ST_FREE) {
			pt = dotFree.get(idx);
		} else {
			pt = dotNumber[idx];
		}
		int r = DDData.getRadius(markSize);
		return new Rectangle(pt.x - r, pt.y - r, pt.x + r, pt.y + r);
	}
	// 番号の領域（下端は文字のベースライン）
	public Rectangle getNumArea(int n) {
		// The label box starts at the dot plus its offset, with that y as the baseline, and is
		// markSize wide and tall. Example: dot (50,100), offset (10,-10), size 10 gives left 60,
		// bottom 90, box (60,80)-(70,90).
		int left = dotNumber[n].x + numberPos[n].x;
		int bottom = dotNumber[n].y + numberPos[n].y;
		return new Rectangle(left, bottom - markSize, left + markSize, bottom);
	}
	/**
	 * Bounds are inclusive on all four edges.
	 */
	private static boolean isInArea(Rectangle rect, int px, int py) {
		return rect.x <= px && px <= rect.width && rect.y <= py && py <= rect.height;
	}
	// 指定位置の点・番号を取得（番号は要素数2）
	public int[] getDotFromPos(int px, int py, int gNI) {
		// Checked in priority order, numbered dots, then free dots, then labels; the first hit
		// wins, so a dot drawn on top of another label is picked as a dot.
		for (int n=0, nSz=dotNumber.length; n < nSz; n++) {
			if (dotNumber[n] != null && isInArea(getDotArea(DDData.ST_NUM, n), px, py)) {
				return new int[]{gNI, n, DDData.ST_NUM}; }
		}
		for (int f=0, fSz=dotFree.size(); f < fSz; f++) {
			if (isInArea(getDotArea(DDData.ST_FREE, f), px, py)) {
				return new int[]{gNI, f, DDData.ST_FREE}; }
		}
		for (int n=0, nSz=dotNumber.length; n < nSz; n++) {
			if (dotNumber[n] != null && isInArea(getNumArea(n), px, py)) {
				// Label hits return two elements, without a type, so callers can tell them from
				// dot hits by length.
				return new int[]{gNI, n}; }
		}
		return null;
	}
	// 指定半径内の点をリストに追加
	public ArrayList<Point> getAroundDot(int px, int py, int radius, ArrayList<Point> list) {
		// Distances are inclusive, and results are appended to the caller's list, which is not
		// cleared.
		for (int n=0, nSz=dotNumber.length; n < nSz; n++) {
			if (dotNumber[n] != null && dotNumber[n].distance(px, py) <= radius) {
				list.add(dotNumber[n]); }
		}
		for (int f=0, fSz=dotFree.size(); f < fSz; f++) {
			if (dotFree.get(f).distance(px, py) <= radius) {
				list.add(dotFree.get(f)); }
		}
		return list;
	}
	// 指定番号を含む連続番号の範囲（x：最初, y：最後）
	public Point getContinueArea(int n) {
		// Walks outward from n while the neighbours are non-null; with dots at 0, 1 and 2, n=1
		// gives (0,2), and a dot with empty neighbours gives (n,n).
		int s = n;
		while (s > 0 && dotNumber[s-1] != null) {
			s--; }
		int e = n;
		while (e < dotNumber.length-1 && dotNumber[e+1] != null) {
			e++; }
		return new Point(s, e);
	}
	// 指定番号以降の最初の未使用番号（なければ-1）
	private int findEmpty(int n) {
		for (int e=n, eSz=dotNumber.length; e < eSz; e++) {
			if (dotNumber[e] == null) {
				return e; }
		}
		return -1;
	}
	// グループ内の全点
	public ArrayList<int[]> selectAllDots(int gNI) {
		ArrayList<int[]> ret = new ArrayList<int[]>();
		for (int n=0, nSz=dotNumber.length; n < nSz; n++) {
			if (dotNumber[n] != null) {
				ret.add(new int[]{gNI, n, DDData.ST_NUM}); }
		}
		for (int f=0, fSz=dotFree.size(); f < fSz; f++) {
			ret.add(new int[]{gNI, f, DDData.ST_FREE});
		}
		return ret;
	}
	// パズル外の点がなければTrue
	public boolean checkDotPos(int wd, int ht) {
		// Radius Integer.MAX_VALUE makes getAroundDot collect every dot of the group; only the
		// right and bottom bounds are compared.
		ArrayList<Point> dList = getAroundDot(0, 0, Integer.MAX_VALUE, new ArrayList<Point>());	// 全点
		for (int d=0; d < dList.size(); d++) {
			if (dList.get(d).x > wd || dList.get(d).y > ht) {
				return false; }
		}
		return true;
	}
	// 最大値以上の番号がなければTrue
	public boolean checkDotIndex(int dMx) {
		// True when every slot from dMx upward is empty, so shrinking to dMx would drop no dot.
		for (int n=dMx; n < dotNumber.length; n++) {
			if (dotNumber[n] != null) {
				return false; }
		}
		return true;
	}

	/*** 編集 ***/
	// 番号位置設定
	public void setNumPos(int n, Point p) {
		numberPos[n] = p;
	}
	// 番号最大値変更
	public void adaptDotSize(int dMx) {
		// Arrays.copyOf truncates or pads with null; mark indexes past the new end are clamped to
		// the last index.
		dotNumber = Arrays.copyOf(dotNumber, dMx);
		numberPos = Arrays.copyOf(numberPos, dMx);
		if (startMarkNumIdx > dMx-1) startMarkNumIdx = dMx-1;
		if (endMarkNumIdx > dMx-1) endMarkNumIdx = dMx-1;
	}
	// 点すべて削除
	public void clearAllDot() {
		Arrays.fill(dotNumber, null);
		Arrays.fill(numberPos, null);
		dotFree.clear();
	}
	// フリーの点を追加
	public void addPointFree(int px, int py) {
		dotFree.add(new Point(px, py));
	}
	public void addPointFree(Point p) {
		addPointFree(p.x, p.y);
	}
	// 番号付きの点をフリーの点に変更
	public void changePointFree(int n, DDControlDialog ctrl) {
		// The dot is appended, so its new free index is size-1, which is what gets reported to
		// data.
		dotFree.add(dotNumber[n]);
		dotNumber[n] = null;
		numberPos[n] = null;
		data.exchangeSelectedDot(new int[]{ctrl.mGroupSelected, n, DDData.ST_NUM},
				new int[]{ctrl.mGroupSelected, dotFree.size()-1, DDData.ST_FREE});
	}
	// 番号付きの点を別の番号に移動（移動先は空いていること）
	private void moveNumber(int from, int to, int gNI) {
		// Overwrites dotNumber[to] without checking, so the target must already be empty.
		dotNumber[to] = dotNumber[from];
		numberPos[to] = numberPos[from];
		dotNumber[from] = null;
		numberPos[from] = null;
		data.exchangeSelectedDot(new int[]{gNI, from, DDData.ST_NUM}, new int[]{gNI, to, DDData.ST_NUM});
	}
	// 指定番号を空ける（単純：フリーの点に変更、他：次の未使用番号まで後ろにずらす）
	private boolean makeRoom(int tNI, DDControlDialog ctrl) {
		// Occupied, non-simple case: shifts every dot from tNI up to the first empty slot one
		// place up, highest first so each target is empty. Example: 3, 4 and 5 used, 6 empty,
		// tNI=3 moves 5→6, 4→5, 3→4. With no empty slot it reports an error and changes nothing.
		if (dotNumber[tNI] == null) {
			return true; }
		if (ctrl.mPointAddOpt02 == DDControlDialog.MPO2_SIMPLE) {
			changePointFree(tNI, ctrl);
			return true;
		}
		int e = findEmpty(tNI);
		if (e == -1) {
			ctrl.frame.showErrorMessage("番号が足りません。");
			return false;
		}
		for (int k=e-1; k >= tNI; k--) {
			moveNumber(k, k+1, ctrl.mGroupSelected);
		}
		return true;
	}
	// 空いた番号に点を置き、次の追加対象を次の番号にする
	private void putNumber(Point p, int tNI, DDControlDialog ctrl) {
		// The label offset is fitted for the new position; the next add target becomes tNI+1,
		// which may equal the array length.
		dotNumber[tNI] = p;
		numberPos[tNI] = data.getFitPos(p.x, p.y, ctrl.mGroupSelected, tNI);
		ctrl.mPointAddTargetIdx = tNI + 1;
	}
	// 番号付きの点を追加
	public boolean addPointNumber(int px, int py, int tNI, DDControlDialog ctrl) {
		if (!makeRoom(tNI, ctrl)) {
			return false; }
		putNumber(new Point(px, py), tNI, ctrl);
		return true;
	}
	// フリーの点を番号付きに変更
	public boolean changePointNumberFromFree(int f, int tNI, DDControlDialog ctrl) {
		// makeRoom runs before the removal; in simple mode it appends the displaced dot to
		// dotFree, which leaves index f on the same free dot.
		if (!makeRoom(tNI, ctrl)) {
			return false; }
		Point p = dotFree.remove(f);
		data.exchangeSelectedDot(new int[]{ctrl.mGroupSelected, f, DDData.ST_FREE},
				new int[]{ctrl.mGroupSelected, tNI, DDData.ST_NUM});
		putNumber(p, tNI, ctrl);
		return true;
	}
	// 番号付きの点の番号を変更
	public boolean changePointNumberFromNum(int n, int tNI, DDControlDialog ctrl) {
		// Same number: returns false without any message.
		if (n == tNI) {
			return false; }
		// End of the run containing n; the continue and slide branches both work on this run.
		int e = getContinueArea(n).y;
		switch (ctrl.mPointAddOpt02) {
		case DDControlDialog.MPO2_CONTINUE:
			// n から連続の最後までを tNI からに付けなおす（番号位置はそのまま）
			int d = tNI - n;
			// Fails if the shifted run would pass the array end, or if any target slot holds a dot
			// outside the run itself. Example: run 1-2 moved to 3 has d=2 and needs slots 3-4
			// empty.
			boolean errF = (e + d >= dotNumber.length);
			for (int k=tNI; !errF && k <= e + d; k++) {
				if (dotNumber[k] != null && (k < n || k > e)) {
					errF = true; }
			}
			if (errF) {
				ctrl.frame.showErrorMessage("番号が足りません。");
				return false;
			}
			for (int c=0; c <= e - n; c++) {
				// Forward moves go from the run's end, backward moves from its start, so no dot
				// lands on an unmoved one. With d=2 and run 1-2: 2→4, then 1→3.
				int k = (d > 0) ? e - c : n + c;	// 移動先が空いている順に移動
				moveNumber(k, k + d, ctrl.mGroupSelected);
			}
			ctrl.mPointAddTargetIdx = tNI + 1;
			return true;
		case DDControlDialog.MPO2_SLIDE:
			// 抜いた後に tNI 以降に未使用番号がなければ変更しない
			if (e < tNI && findEmpty(tNI) == -1) {
				ctrl.frame.showErrorMessage("番号が足りません。");
				return false;
			}
			// The point is kept before deletePointSlide empties slot n, and it is reinserted with
			// a freshly fitted label.
			Point pt = dotNumber[n];
			deletePointSlide(n, ctrl);
			return addPointNumber(pt.x, pt.y, tNI, ctrl);
		default:
			// Moves the dot into the cleared slot, then putNumber stores it there again to refit
			// its label and set the next target; in simple mode makeRoom always returns true.
			makeRoom(tNI, ctrl);
			moveNumber(n, tNI, ctrl.mGroupSelected);
			putNumber(dotNumber[tNI], tNI, ctrl);
			return true;
		}
	}
	// 点を削除
	public void deletePoint(int type, int idx, DDControlDialog ctrl) {
		// Removing a free dot shifts later free indexes; the removed selection entry is reported
		// with a null target.
		if (type == DDData.ST_FREE) {
			dotFree.remove(idx);
		} else {
			dotNumber[idx] = null;
			numberPos[idx] = null;
		}
		data.exchangeSelectedDot(new int[]{ctrl.mGroupSelected, idx, type}, null);
	}
	// 番号付きの点を削除し、連続の残りの番号を詰める
	public void deletePointSlide(int n, DDControlDialog ctrl) {
		// The run's end is read before the delete, because the emptied slot n would split the run.
		// Later dots then move down lowest first: for run 0-2, deleting 0 moves 1→0 and 2→1.
		int e = getContinueArea(n).y;
		deletePoint(DDData.ST_NUM, n, ctrl);
		for (int k=n+1; k <= e; k++) {
			moveNumber(k, k-1, ctrl.mGroupSelected);
		}
	}

	/*** チェック・ファイル ***/
	// 問題チェック
	public String checkQuestion() {
		String BR = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		int numN = 0;
		int last = -1;
		// last is the highest used index, or -1 when there are no numbered dots.
		for (int n=0, nSz=dotNumber.length; n < nSz; n++) {
			if (dotNumber[n] != null) {
				numN++;
				last = n;
			}
		}
		sb.append("番号付きの点：").append(numN).append("個").append(BR);
		sb.append("フリーの点：").append(dotFree.size()).append("個");
		boolean okF = true;
		StringBuilder gap = new StringBuilder();
		// Only empty slots below last count as gaps, so trailing empty numbers are not reported;
		// dots at 0 and 3 give gaps "2, 3".
		for (int n=0; n < last; n++) {
			if (dotNumber[n] == null) {
				gap.append(gap.length() > 0 ? ", " : "").append(n+1); }
		}
		if (gap.length() > 0) {
			sb.append(BR).append("欠番：").append(gap);
			okF = false;
		}
		// -1 means no mark and skips the check.
		if (startMarkNumIdx != -1 && dotNumber[startMarkNumIdx] == null) {
			sb.append(BR).append("開始点（").append(startMarkNumIdx+1).append("）に点がありません。");
			okF = false;
		}
		if (endMarkNumIdx != -1 && dotNumber[endMarkNumIdx] == null) {
			sb.append(BR).append("終了点（").append(endMarkNumIdx+1).append("）に点がありません。");
			okF = false;
		}
		if (okF) {
			sb.append(BR).append("問題ありません。"); }
		return sb.toString();
	}
	// セーブデータ取得（4行）
	public String getSaveString() {
		String BR = System.getProperty("line.separator");
		String CM = ",";
		StringBuilder ret = new StringBuilder();
		ret.append(markSize).append(CM).append(typeMark).append(CM).append(typeNum).append(CM);
		ret.append(markColor.getRGB()).append(CM);
		ret.append(startMarkNumIdx).append(CM).append(startMarkType).append(CM);
		ret.append(endMarkNumIdx).append(CM).append(endMarkType).append(BR);
		StringBuilder num = new StringBuilder();
		StringBuilder pos = new StringBuilder();
		for (int n=0, nSz=dotNumber.length; n < nSz; n++) {
			if (dotNumber[n] == null) {
				continue; }
			// Dots and offsets are written together, so both lines share separators; each numbered
			// dot needs a non-null numberPos here.
			String sp = (num.length() > 0) ? CM : "";
			num.append(sp).append(n).append(CM).append(dotNumber[n].x).append(CM).append(dotNumber[n].y);
			pos.append(sp).append(n).append(CM).append(numberPos[n].x).append(CM).append(numberPos[n].y);
		}
		ret.append(num).append(BR).append(pos).append(BR);
		for (int f=0, fSz=dotFree.size(); f < fSz; f++) {
			ret.append(f > 0 ? CM : "").append(dotFree.get(f).x).append(CM).append(dotFree.get(f).y);
		}
		ret.append(BR);
		return ret.toString();
	}
	// ロードデータセット
	public boolean setLoadString(int dMx, String l1, String l2, String l3, String l4) {
		int[] prm, num, pos, free;
		// All four lines are parsed and checked before any field is assigned, so a false return
		// leaves the group unchanged.
		try {
			prm  = toIntArray(l1);
			num  = toIntArray(l2);
			pos  = toIntArray(l3);
			free = toIntArray(l4);
		} catch (NumberFormatException nfe) {
			return false;
		}
		//-データ整合チェック-//
		if (prm.length != 8 || num.length % 3 != 0 || pos.length % 3 != 0 || free.length % 2 != 0) {
			return false; }
		// Size must be within 8-30 and the types must be within their tables; mark indexes are
		// shifted by one so -1 to dMx-1 passes, e.g. with dMx 10 a start index of 10 fails. The
		// colour value is not range-checked.
		if (prm[0] < T_SIZE[0] || prm[0] > T_SIZE[T_SIZE.length-1]
				|| !inTable(prm[1], T_MARK.length) || !inTable(prm[2], T_NUM_S.length)
				|| !inTable(prm[4] + 1, dMx + 1) || !inTable(prm[5], T_MARK.length)
				|| !inTable(prm[6] + 1, dMx + 1) || !inTable(prm[7], T_MARK.length)) {
			return false; }
		// Only the indexes are checked; coordinates may be any int, and a repeated index
		// overwrites the earlier triple.
		for (int i=0; i < num.length; i+=3) {
			if (!inTable(num[i], dMx)) {
				return false; }
		}
		for (int i=0; i < pos.length; i+=3) {
			if (!inTable(pos[i], dMx)) {
				return false; }
		}
		//-結果反映-//
		markSize = prm[0];
		typeMark = prm[1];
		typeNum = prm[2];
		markColor = new Color(prm[3]);
		startMarkNumIdx = prm[4];
		startMarkType = prm[5];
		endMarkNumIdx = prm[6];
		endMarkType = prm[7];
		// New arrays of length dMx replace the old ones, and the free list is cleared and reused.
		dotNumber = new Point[dMx];
		numberPos = new Point[dMx];
		for (int i=0; i < num.length; i+=3) {
			dotNumber[num[i]] = new Point(num[i+1], num[i+2]); }
		for (int i=0; i < pos.length; i+=3) {
			numberPos[pos[i]] = new Point(pos[i+1], pos[i+2]); }
		dotFree.clear();
		for (int i=0; i < free.length; i+=2) {
			dotFree.add(new Point(free[i], free[i+1])); }
		return true;
	}
	private static boolean inTable(int idx, int size) {
		return 0 <= idx && idx < size;
	}
	private static int[] toIntArray(String line) {
		// An empty line gives no values; a blank field between commas fails parseInt and throws
		// NumberFormatException.
		if (line.length() == 0) {
			return new int[0]; }
		String[] sp = line.split(",");
		int[] ret = new int[sp.length];
		for (int i=0; i < sp.length; i++) {
			ret[i] = Integer.parseInt(sp[i].trim());
		}
		return ret;
	}
}
