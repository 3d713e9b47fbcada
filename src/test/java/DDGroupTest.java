/*
 * Calls DDGroup directly on a group of 10 numbers, filling slots by hand through put, which places
 * dot n at (50(n+1),100) with label offset (n,-n) so each moved entry can be recognised by its
 * offset. The tests cover the number-list labels, rejection of malformed load lines, the continue,
 * slide and simple renumbering modes and how data.dotsSelected follows each index change, and the
 * priority order of position hits.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Test;

/**
 * DDGroup の規則：番号リスト、保存行の検査、番号の付けなおしと選択の追従、位置からの点の判定。
 */
public class DDGroupTest extends DDTestSupport {
	DDGroup g;

	@Before
	public void setUp() throws Exception {
		newPuzzle(600, 800, 10);
		g = data.groups[0];
	}
	void put(int... idx) {
		for (int n : idx) {
			g.dotNumber[n] = new Point(50 * (n+1), 100);
			g.numberPos[n] = new Point(n, -n);
		}
	}
	Point at(int n) {
		return new Point(50 * (n+1), 100);
	}

	@Test
	public void numberListsAndLabels() {
		// With 50 slots and number 1 used, 49 numbers remain; item 45 is number 47, one past the
		// 46 hiragana.
		g.adaptDotSize(50);
		g.typeNum = 1;
		put(0);
		JComboBox<String> combo = new JComboBox<String>();
		g.getEmptyNumberList(combo);
		assertEquals(49, combo.getItemCount());
		assertEquals("2-い", combo.getItemAt(0));
		assertEquals("47-?", combo.getItemAt(45));		// ひらがなの後は T_NUM[0][0]
		g.typeNum = 0;
		g.getAllNumberList(combo);
		assertEquals(50, combo.getItemCount());
		assertEquals("1", combo.getItemAt(0));
		assertEquals(46, DDGroup.convertListStringToIndex("47-?"));
		assertEquals(2, DDGroup.convertListStringToIndex("3"));
		assertEquals(26, DDGroup.T_NUM[3].length);
		assertEquals("ン", DDGroup.T_NUM[2][45]);
	}

	@Test
	public void loadLinesAreChecked() {
		String l1 = "10,0,1,-16777216,-1,0,9,2";
		DDGroup lg = new DDGroup(10, data);
		// A valid load: the start mark is unset, the end mark is at index 9, and dots go to
		// indexes 0 and 9.
		assertTrue(lg.setLoadString(10, l1, "0,5,6,9,7,8", "9,1,-2", ""));
		assertEquals(new Point(7, 8), lg.dotNumber[9]);
		assertEquals(new Point(1, -2), lg.numberPos[9]);
		assertEquals(0, lg.dotFree.size());
		String[][] bad = {
			{"10,0,1,-16777216,-1,0,9", "", "", ""},		// 項目数
			{l1, "0,5", "", ""},
			{l1, "", "", "1,2,3"},
			{l1, "0,a,6", "", ""},						// 数値でない
			{l1, "10,5,6", "", ""},						// 番号の範囲外
			{l1, "", "-1,5,6", ""},
			{"7,0,1,0,-1,0,-1,0", "", "", ""},			// サイズ
			{"31,0,1,0,-1,0,-1,0", "", "", ""},
			{"10,9,1,0,-1,0,-1,0", "", "", ""},			// マーク
			{"10,0,5,0,-1,0,-1,0", "", "", ""},			// 番号種類
			{"10,0,1,0,10,0,-1,0", "", "", ""},			// 開始点
			{"10,0,1,0,-1,0,-2,0", "", "", ""},			// 終了点
			{"10,0,1,0,-1,0,-1,9", "", "", ""},
		};
		for (String[] l : bad) {
			assertFalse(Arrays.toString(l), new DDGroup(10, data).setLoadString(10, l[0], l[1], l[2], l[3]));
		}
	}

	@Test
	public void continueRenumbersRunAndSelectionFollows() throws Exception {
		put(0, 1, 2, 6);
		ctrl.mPointAddOpt02 = DDControlDialog.MPO2_CONTINUE;
		data.dotsSelected.add(new int[]{0, 2, DDData.ST_NUM});
		assertTrue(g.changePointNumberFromNum(1, 3, ctrl));		// 2,3番 → 4,5番
		assertArrayEquals(new Point[]{at(0), null, null, at(1), at(2), null, at(6)},
				Arrays.copyOf(g.dotNumber, 7));
		assertEquals(new Point(2, -2), g.numberPos[4]);
		assertArrayEquals(new int[]{0, 4, DDData.ST_NUM}, data.dotsSelected.get(0));
		assertEquals(4, ctrl.mPointAddTargetIdx);
		String before = g.getSaveString();
		Integer ok = JOptionPane.OK_OPTION;
		assertEquals("番号が足りません。", answer(() -> g.changePointNumberFromNum(3, 5, ctrl), ok));	// 7番に当たる
		assertEquals("番号が足りません。", answer(() -> g.changePointNumberFromNum(3, 9, ctrl), ok));	// 最後を超える
		assertEquals(before, g.getSaveString());
		assertTrue(g.changePointNumberFromNum(3, 2, ctrl));		// 前へ
		assertArrayEquals(new Point[]{at(0), null, at(1), at(2), null}, Arrays.copyOf(g.dotNumber, 5));
		assertArrayEquals(new int[]{0, 3, DDData.ST_NUM}, data.dotsSelected.get(0));
	}

	@Test
	public void slideMovesDotOutAndIn() throws Exception {
		put(0, 1, 2, 4);
		ctrl.mPointAddOpt02 = DDControlDialog.MPO2_SLIDE;
		data.dotsSelected.add(new int[]{0, 2, DDData.ST_NUM});
		assertTrue(g.changePointNumberFromNum(0, 2, ctrl));
		assertArrayEquals(new Point[]{at(1), at(2), at(0), null, at(4)}, Arrays.copyOf(g.dotNumber, 5));
		assertArrayEquals(new int[]{0, 1, DDData.ST_NUM}, data.dotsSelected.get(0));
		put(5, 6, 7, 8, 9);		// 4番だけが空き
		assertEquals("番号が足りません。",
				answer(() -> g.changePointNumberFromNum(0, 4, ctrl), (Integer)JOptionPane.OK_OPTION));
		assertTrue(g.changePointNumberFromNum(0, 1, ctrl));		// 抜いた場所が空く
		assertEquals(at(1), g.dotNumber[1]);
		assertEquals(at(2), g.dotNumber[0]);
	}

	@Test
	public void freeToNumberKeepsSelectedFreeDots() throws Exception {
		put(0);
		g.addPointFree(300, 300);
		g.addPointFree(400, 400);
		data.dotsSelected.add(new int[]{0, 1, DDData.ST_FREE});
		data.dotsSelected.add(new int[]{0, 0, DDData.ST_NUM});
		ctrl.mPointAddOpt02 = DDControlDialog.MPO2_SIMPLE;
		assertTrue(g.changePointNumberFromFree(0, 0, ctrl));		// 1番はフリーへ
		assertEquals(new Point(300, 300), g.dotNumber[0]);
		assertEquals(Arrays.asList(new Point(400, 400), at(0)), g.dotFree);
		assertEquals(2, data.dotsSelected.size());
		for (int[] dot : data.dotsSelected) {
			assertEquals(DDData.ST_FREE, dot[DDData.S_TYPE]);
			assertTrue(dot[DDData.S_NUMBER] < 2);
		}
		g.deletePoint(DDData.ST_FREE, 0, ctrl);
		assertEquals(1, data.dotsSelected.size());
		assertArrayEquals(new int[]{0, 0, DDData.ST_FREE}, data.dotsSelected.get(0));
	}

	@Test
	public void dotFromPosPrefersNumberThenFreeThenLabel() {
		put(0);
		g.numberPos[0] = new Point(10, -10);
		g.addPointFree(50, 100);
		g.addPointFree(200, 200);
		assertArrayEquals(new int[]{0, 0, DDData.ST_NUM}, g.getDotFromPos(54, 104, 0));
		assertArrayEquals(new int[]{0, 1, DDData.ST_FREE}, g.getDotFromPos(206, 194, 0));
		assertArrayEquals(new int[]{0, 0}, g.getDotFromPos(62, 88, 0));
		assertNull(g.getDotFromPos(57, 100, 0));
		assertEquals(new Point(0, 0), g.getContinueArea(0));
	}
}
