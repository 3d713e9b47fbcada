/*
 * Drives the editor through the same menu items, dialog buttons, combo boxes, mouse clicks, drags
 * and keys a user would use, then checks the resulting DDData and DDGroup fields, window title and
 * painted pixels. setUp starts each test from a 600×800 puzzle with number maximum 100. addNum and
 * addFree place dots by clicking; addFree switches the add option to free and back. Replies to the
 * dialogs an action opens are passed to answer together with the action, and the message it
 * returns is asserted. makeRichPuzzle builds a two-group puzzle that the save and open round trip
 * reuses.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * エディタの各操作（メニュー・ダイアログ・マウス・キー）を、画面から呼ばれるのと同じ経路で確かめる。
 */
public class DDEditorTest extends DDTestSupport {
	static final Integer OK = JOptionPane.OK_OPTION;
	/**
	 * ARGB int of opaque black, for comparing with getRGB results.
	 */
	static final int BLACK = Color.BLACK.getRGB();
	/**
	 * JUnit creates a fresh directory for each test and deletes it afterwards, so saved files
	 * never leak between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		newPuzzle(600, 800, 100);
	}

	// 番号付きの点を追加（未使用の番号の先頭）
	static void addNum(int x, int y) throws Exception {
		click(x, y, 0);
	}
	/**
	 * The add option is restored afterwards so later addNum calls still add numbered dots at the
	 * first unused number.
	 */
	static void addFree(int x, int y) throws Exception {
		edt(() -> ctrl.panelPoint.comboAddOpt01.setSelectedIndex(DDControlDialog.MPO1_FREE));
		click(x, y, 0);
		edt(() -> ctrl.panelPoint.comboAddOpt01.setSelectedIndex(DDControlDialog.MPO1_NUM_EMPTY));
	}
	static DDGroup grp(int g) {
		return data.groups[g];
	}

	@Test
	public void startShowsEditorWithDialogs() {
		assertEquals("無題 - DotToDotPlayer", f.getTitle());
		assertEquals(6, f.mainMenu.getMenuCount());
		assertTrue(ctrl.isShowing());
		assertTrue(p.previewDialog.isShowing());
		assertEquals("操作パネル <グループ 1 >", ctrl.getTitle());
	}

	/**
	 * A dot at (250,350) blocks shrinking the width to 200; a dot at number 16 blocks lowering the
	 * maximum to 10; a larger size is then accepted and keeps the dot at index 15.
	 */
	@Test
	public void newAndChangeSizeRefuseDotsOutside() throws Exception {
		edt(() -> {
			f.newDialog.setType(DDNewDialog.TYPE_NEW);
			f.newDialog.setSizeMax(300, 400, 20);
			f.newDialog.buttonOk.doClick();
		});
		assertEquals(300, data.width);
		assertEquals(400, data.height);
		assertEquals(20, data.getNumberMax());
		// The start-mark list has one entry more than the number maximum.
		assertEquals(20 + 1, ctrl.panelGroup.comboStartMarkNumber.getItemCount());
		addNum(250, 350);
		edt(() -> p.setSizeMax(f.newDialog));
		// Only the horizontal spinner changes, so the dot at x=250 lies outside a 200 width while
		// the height stays valid.
		f.newDialog.setType(DDNewDialog.TYPE_CHANGE);
		f.newDialog.spinnerHor.setValue(200);
		assertEquals("範囲外に点があります。", answer(() -> f.newDialog.buttonOk.doClick(), OK));
		assertEquals(300, data.width);
		edt(() -> ctrl.panelPoint.comboAddOpt01.setSelectedIndex(DDControlDialog.MPO1_NUM_ALL));
		// Index 15 of the all-numbers list is number 16, so the next dot goes to dotNumber[15],
		// which checkDotIndex then finds above a maximum of 10.
		edt(() -> ctrl.panelPoint.comboAddTarget.setSelectedIndex(15));
		addNum(50, 50);
		f.newDialog.setSizeMax(300, 400, 10);
		assertEquals("指定番号を超えた点があります。", answer(() -> f.newDialog.buttonOk.doClick(), OK));
		assertEquals(20, data.getNumberMax());
		f.newDialog.setSizeMax(400, 500, 30);
		edt(() -> f.newDialog.buttonOk.doClick());
		assertEquals(400, data.width);
		assertEquals(30, data.getNumberMax());
		assertEquals(new Point(50, 50), grp(0).dotNumber[15]);
		// A leading '*' in the title marks unsaved changes.
		assertEquals("*無題 - DotToDotPlayer", f.getTitle());
	}

	// 2グループ・番号・フリー・番号位置・マーク・色を持つパズル
	static void makeRichPuzzle() throws Exception {
		addNum(100, 100);
		addNum(150, 120);
		addFree(300, 300);
		edt(() -> {
			grp(0).typeMark = 2;
			grp(0).startMarkNumIdx = 1;
			grp(0).endMarkType = 3;
			ctrl.panelGroup.buttonAdd.doClick();
			grp(1).markColor = Color.RED;
			grp(1).markSize = 20;
			grp(1).typeNum = 1;
		});
		addNum(400, 400);
		addFree(500, 500);
		grp(1).numberPos[0] = new Point(-7, 9);
	}

	@Test
	public void saveAndOpenRoundTrip() throws Exception {
		makeRichPuzzle();
		// Loading into a fresh DDData and saving again must give the same text, so every field
		// survives the line format.
		String saved = data.getSaveString();
		DDData copy = new DDData();
		assertTrue(copy.setLoadString(saved.split(System.lineSeparator())));
		assertEquals(saved, copy.getSaveString());

		// With a background present, saving also writes puzzle_back.png next to the CSV.
		edt(() -> p.setBackImage(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB)));
		File csv = new File(tmp.getRoot(), "puzzle.csv");
		answer(() -> f.saveDialog.buttonFile.doClick(), csv);
		File bgx = new File(tmp.getRoot(), "bgx.png");
		answer(() -> f.menuItemOutBack.doClick(), bgx);	// 別の選択の後でも表示中の点ファイルに保存
		edt(() -> f.saveDialog.buttonOk.doClick());
		assertNotNull(ImageIO.read(bgx));
		assertTrue(new File(tmp.getRoot(), "puzzle_draw.png").exists());
		assertTrue(new File(tmp.getRoot(), "puzzle_back.png").exists());
		assertEquals("puzzle.csv - DotToDotPlayer", f.getTitle());

		// Reopening into a fresh puzzle restores the same data and background and selects group 0.
		newPuzzle(600, 800, 100);
		answer(() -> f.menuItemOpen.doClick(), csv);
		assertEquals(saved, data.getSaveString());
		assertNotNull(p.getBackImage());
		assertEquals(0, ctrl.mGroupSelected);
		// 壊れた画像は読み込まず、そのまま保存できる
		Files.write(new File(tmp.getRoot(), "puzzle_draw.png").toPath(), "x".getBytes());
		Files.write(new File(tmp.getRoot(), "puzzle_back.png").toPath(), "x".getBytes());
		String msg = answer(() -> f.menuItemOpen.doClick(), csv, OK, OK);
		assertTrue(msg, msg.contains("puzzle_back.png の読み込みに失敗しました。"));
		assertNull(p.getBackImage());
		edt(() -> f.menuItemSave.doClick());
		assertNotNull(ImageIO.read(new File(tmp.getRoot(), "puzzle_draw.png")));

		File bad = tmp.newFile("bad.csv");
		// The colour field of the group line is "x", so parsing fails; the message appears and the
		// open puzzle, save text and title stay as they were.
		Files.write(bad.toPath(), "600,800,100\n10,0,0,x,-1,0,-1,0\n\n\n\n".getBytes());
		assertEquals("CSVファイルのデータが正しくありません。", answer(() -> f.menuItemOpen.doClick(), bad, OK));
		assertEquals(saved, data.getSaveString());
		assertEquals("puzzle.csv - DotToDotPlayer", f.getTitle());
	}

	@Test
	public void penDrawsEraserClearsAndDeleteFormats() throws Exception {
		// The drag paints from x=100 to 140 at y=100, so x=120 is black in the drawing layer and,
		// at a 20-pixel offset, in the painted image. The Ctrl drag over 115-125 erases 120 but
		// leaves 135.
		edt(() -> p.changePuzzleMode(DDControlDialog.M_DRAW));
		drag(100, 100, 140, 100, 0);
		assertEquals(BLACK, pixel(data.getDrawImage(), 120, 100));
		assertEquals(BLACK, painted().getRGB(20 + 120, 20 + 100));
		drag(115, 100, 125, 100, CTRL);
		assertEquals(DDData.PIX_ZERO, pixel(data.getDrawImage(), 120, 100));
		assertEquals(BLACK, pixel(data.getDrawImage(), 135, 100));
		edt(() -> f.menuItemDrawDelete.doClick());
		assertEquals(DDData.PIX_ZERO, pixel(data.getDrawImage(), 135, 100));
	}

	@Test
	public void backgroundSetClearedAndKeptThroughSave() throws Exception {
		BufferedImage back = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		back.setRGB(300, 300, Color.BLUE.getRGB());
		File png = tmp.newFile("back.png");
		ImageIO.write(back, "png", png);
		answer(() -> f.menuItemBackNew.doClick(), png);
		assertEquals(Color.BLUE.getRGB(), painted().getRGB(20 + 300, 20 + 300));
		File csv = new File(tmp.getRoot(), "b.csv");
		edt(() -> f.fileIO.saveTrifile(csv, p));
		edt(() -> f.menuItemBackDelete.doClick());
		assertNull(p.getBackImage());
		assertEquals(Color.WHITE.getRGB(), painted().getRGB(20 + 300, 20 + 300));
		answer(() -> f.menuItemOpen.doClick(), (Integer)JOptionPane.NO_OPTION, csv);
		assertEquals(Color.BLUE.getRGB(), pixel(p.getBackImage(), 300, 300));
		// 背景なしで上書き保存すると開いても戻らない
		edt(() -> f.menuItemBackDelete.doClick());
		edt(() -> f.menuItemSave.doClick());
		answer(() -> f.menuItemOpen.doClick(), csv);
		assertNull(p.getBackImage());
		// 保存しなおした背景を開く
		back.setRGB(300, 300, Color.RED.getRGB());
		ImageIO.write(back, "png", png);
		answer(() -> f.menuItemBackNew.doClick(), png);
		edt(() -> f.menuItemSave.doClick());
		answer(() -> f.menuItemOpen.doClick(), csv);
		assertEquals(Color.RED.getRGB(), painted().getRGB(20 + 300, 20 + 300));
	}

	@Test
	public void pointsPlacedUnderEachOption() throws Exception {
		newPuzzle(600, 800, 10);
		addFree(50, 50);
		assertEquals(1, grp(0).dotFree.size());
		addNum(100, 100);
		addNum(150, 100);
		assertEquals(new Point(100, 100), grp(0).dotNumber[0]);
		assertNotNull(grp(0).numberPos[0]);
		assertEquals(2, ctrl.mPointAddTargetIdx);
		edt(() -> ctrl.panelPoint.comboAddOpt01.setSelectedIndex(DDControlDialog.MPO1_NUM_ALL));
		assertEquals(2, ctrl.mPointAddTargetIdx);	// 切り替えても現在値以上の番号
		// 単純に処理：元の点はフリーに
		edt(() -> ctrl.panelPoint.comboAddTarget.setSelectedIndex(0));
		click(200, 100, 0);
		assertEquals(new Point(200, 100), grp(0).dotNumber[0]);
		assertEquals(new Point(100, 100), grp(0).dotFree.get(1));
		// 連続した番号も付けなおす：連続を後ろにずらす
		edt(() -> {
			ctrl.panelPoint.comboAddOpt02.setSelectedIndex(DDControlDialog.MPO2_CONTINUE);
			ctrl.panelPoint.comboAddTarget.setSelectedIndex(0);
		});
		click(250, 100, 0);
		assertArrayEquals(new Point[]{new Point(250, 100), new Point(200, 100), new Point(150, 100), null},
				Arrays.copyOf(grp(0).dotNumber, 4));
		// 番号をずらして連続を保持
		edt(() -> {
			ctrl.panelPoint.comboAddOpt02.setSelectedIndex(DDControlDialog.MPO2_SLIDE);
			ctrl.panelPoint.comboAddTarget.setSelectedIndex(1);
		});
		click(300, 100, 0);
		assertEquals(new Point(300, 100), grp(0).dotNumber[1]);
		assertEquals(new Point(150, 100), grp(0).dotNumber[3]);
		// 点の番号を変更
		edt(() -> {
			ctrl.panelPoint.comboAddOpt02.setSelectedIndex(DDControlDialog.MPO2_SIMPLE);
			ctrl.panelPoint.comboAddTarget.setSelectedIndex(9);
		});
		click(300, 100, 0);
		assertEquals(new Point(300, 100), grp(0).dotNumber[9]);
		assertNull(grp(0).dotNumber[1]);
		// 最後の番号から後ろに空きがない
		String before = data.getSaveString();
		edt(() -> {
			ctrl.panelPoint.comboAddOpt02.setSelectedIndex(DDControlDialog.MPO2_SLIDE);
			ctrl.panelPoint.comboAddTarget.setSelectedIndex(9);
		});
		assertEquals("番号が足りません。", answer(() -> click(400, 400, 0), OK));
		assertEquals(before, data.getSaveString());
	}

	@Test
	public void selectMoveAndDelete() throws Exception {
		addNum(100, 100);
		addNum(150, 100);
		addNum(200, 100);
		addFree(300, 300);
		click(100, 100, SHIFT);
		assertEquals(1, data.dotsSelected.size());
		key(KeyEvent.VK_RIGHT);
		assertEquals(new Point(110, 100), grp(0).dotNumber[0]);
		edt(() -> ctrl.panelPoint.comboMoveOpt01.setSelectedItem(100));
		key(KeyEvent.VK_LEFT);
		key(KeyEvent.VK_LEFT);
		assertEquals(new Point(DDData.getRadius(10), 100), grp(0).dotNumber[0]);	// 端で止まる
		click(6, 100, SHIFT | CTRL);
		assertEquals(0, data.dotsSelected.size());
		edt(() -> ctrl.panelPoint.comboSelectOpt03.setSelectedIndex(DDControlDialog.MPO3_CONTINUE));
		click(150, 100, SHIFT);
		assertEquals(3, data.dotsSelected.size());
		edt(() -> ctrl.panelPoint.comboSelectOpt03.setSelectedIndex(DDControlDialog.MPO3_GROUP));
		click(300, 300, SHIFT);
		assertEquals(4, data.dotsSelected.size());
		// Grabbing a selected dot drags the whole selection by (10,20), so number 2 moves from
		// (150,100) to (160,120).
		drag(300, 300, 310, 320, 0);		// 選択中の点をつかむと全体が動く
		assertEquals(new Point(160, 120), grp(0).dotNumber[1]);
		click(310, 320, SHIFT | CTRL);
		assertEquals(0, data.dotsSelected.size());
		drag(210, 120, 230, 150, 0);
		assertEquals(new Point(230, 150), grp(0).dotNumber[2]);
		grp(0).numberPos[2] = new Point(10, -10);
		// After the drag, number 3 is at (230,150), so offset (10,-10) puts its label box at x
		// 240-250, y 130-140; (242,138) hits the label, and a drag of (5,5) gives offset (15,-5).
		drag(242, 138, 247, 143, 0);	// 番号をつかんで移動
		assertEquals(new Point(15, -5), grp(0).numberPos[2]);
		// 選択の削除（フリーの点を含めても番号の点はずらして詰める）
		edt(() -> {
			ctrl.panelPoint.comboSelectOpt03.setSelectedIndex(DDControlDialog.MPO3_SINGLE);
			ctrl.panelPoint.comboAddOpt02.setSelectedIndex(DDControlDialog.MPO2_SLIDE);
		});
		// Selects number 1, now at the left edge plus the group drag, and the free dot; in slide
		// mode deleting them moves numbers 2 and 3 down to indexes 0 and 1.
		click(16, 120, SHIFT);
		click(310, 320, SHIFT);
		mouse(MouseEvent.MOUSE_MOVED, 310, 320, 0);	// カーソルを削除する点に置いたまま
		key(KeyEvent.VK_DELETE);
		assertEquals(Color.WHITE.getRGB(), painted().getRGB(20 + 310, 20 + 320));
		assertEquals(0, grp(0).dotFree.size());
		assertEquals(new Point(160, 120), grp(0).dotNumber[0]);
		assertEquals(new Point(230, 150), grp(0).dotNumber[1]);
		click(160, 120, CTRL);	// 右クリックで削除（ずらして詰める）
		assertEquals(new Point(230, 150), grp(0).dotNumber[0]);
		assertNull(grp(0).dotNumber[1]);
	}

	@Test
	public void groupsAddSwitchSettingsAndDelete() throws Exception {
		DDCtrlGroupPanel gp = ctrl.panelGroup;
		edt(() -> gp.buttonAdd.doClick());
		assertEquals(2, data.groups.length);
		assertEquals(1, ctrl.mGroupSelected);
		edt(() -> {
			gp.comboSize.setSelectedItem(20);
			gp.comboNumberType.setSelectedIndex(1);
			gp.comboStartMarkNumber.setSelectedIndex(3);
		});
		assertEquals(20, grp(1).markSize);
		assertEquals(1, grp(1).typeNum);
		assertEquals(2, grp(1).startMarkNumIdx);
		assertEquals("1-あ", ctrl.panelPoint.comboAddTarget.getItemAt(0));
		addNum(400, 400);
		key(KeyEvent.VK_1);
		assertEquals(0, ctrl.mGroupSelected);
		assertEquals(10, gp.comboSize.getSelectedItem());
		assertEquals("別グループの点は操作できません。", answer(() -> click(400, 400, CTRL), OK));
		edt(() -> p.changePuzzleMode(DDControlDialog.M_GROUP));
		drag(400, 400, 400, 400, 0);		// 別グループの点を押す
		assertEquals(1, ctrl.mGroupSelected);
		key(KeyEvent.VK_P);
		assertEquals(0, ctrl.mGroupSelected);
		answer(() -> gp.buttonDelete.doClick(), (Integer)JOptionPane.YES_OPTION);
		assertEquals(1, data.groups.length);
		assertEquals(0, ctrl.mGroupSelected);
		assertEquals(20, grp(0).markSize);
	}

	@Test
	public void transferSeveralSelectedPoints() throws Exception {
		addNum(100, 100);
		addFree(150, 150);
		addNum(200, 100);
		addFree(250, 250);
		edt(() -> ctrl.panelGroup.buttonAdd.doClick());
		key(KeyEvent.VK_1);
		click(100, 100, SHIFT);
		click(250, 250, SHIFT);
		click(150, 150, SHIFT);
		edt(() -> {
			ctrl.panelGroup.comboTransfer.setSelectedItem(2);
			ctrl.panelGroup.buttonTransfer.doClick();
		});
		assertEquals(1, ctrl.mGroupSelected);
		assertEquals(new Point(200, 100), grp(0).dotNumber[1]);
		assertNull(grp(0).dotNumber[0]);
		assertEquals(0, grp(0).dotFree.size());
		assertEquals(3, grp(1).dotFree.size());
		assertTrue(grp(1).dotFree.containsAll(Arrays.asList(
				new Point(100, 100), new Point(150, 150), new Point(250, 250))));
		assertEquals(3, data.dotsSelected.size());
		for (int s=0; s < 3; s++) {
			assertTrue(data.isSelectedFromPos(ctrl, grp(1).dotFree.get(s).x, grp(1).dotFree.get(s).y));
		}
	}

	@Test
	public void numberPosAdjustedPerGroup() throws Exception {
		addNum(100, 100);
		edt(() -> ctrl.panelGroup.buttonAdd.doClick());
		edt(() -> ctrl.panelGroup.comboSize.setSelectedItem(20));
		addNum(400, 400);
		for (int sel=0; sel < 2; sel++) {
			grp(0).numberPos[0] = new Point(0, 0);
			grp(1).numberPos[0] = new Point(0, 0);
			int g = sel;
			edt(() -> data.changeGroup(g, ctrl));
			edt(() -> f.menuItemNumAutoPos.doClick());
			assertEquals(new Point(-10, -5), grp(0).numberPos[0]);	// 周りに点がなければ左上
			assertEquals(new Point(-20, -10), grp(1).numberPos[0]);
		}
	}

	@Test
	public void clearAllDots() throws Exception {
		addNum(100, 100);
		addFree(200, 200);
		edt(() -> ctrl.panelGroup.buttonAdd.doClick());
		addNum(300, 300);
		click(300, 300, SHIFT);
		mouse(MouseEvent.MOUSE_MOVED, 300, 300, 0);
		edt(() -> f.menuItemDotClear.doClick());
		assertEquals(Color.WHITE.getRGB(), painted().getRGB(20 + 300, 20 + 300));
		for (DDGroup g : data.groups) {
			assertEquals(0, g.selectAllDots(0).size());
		}
		assertEquals(0, data.dotsSelected.size());
		assertEquals(100, ctrl.panelPoint.comboAddTarget.getItemCount());
	}

	@Test
	public void viewFlagsAndGridSizeReachPaintedImage() throws Exception {
		addNum(100, 100);
		addNum(200, 100);
		edt(() -> f.menuItemViewAnswer.doClick());
		assertEquals(Color.LIGHT_GRAY.getRGB(), painted().getRGB(20 + 150, 20 + 100));
		edt(() -> f.menuItemViewAnswer.doClick());
		assertEquals(Color.WHITE.getRGB(), painted().getRGB(20 + 150, 20 + 100));
		edt(() -> {
			f.menuItemViewGrid.doClick();
			f.sizeDialog.setValue(50);
			f.sizeDialog.spinnerSize.setValue(120);
		});
		assertEquals(120, p.getGridSize());
		assertEquals(Color.GRAY.getRGB(), painted().getRGB(20 + 300, 20 + 240));
		edt(() -> f.sizeDialog.buttonCancel.doClick());
		assertEquals(50, p.getGridSize());
		edt(() -> f.menuItemViewGrid.doClick());
		assertFalse(p.gridFlag);
		assertEquals(Color.WHITE.getRGB(), painted().getRGB(20 + 300, 20 + 250));
	}

	@Test
	public void checkQuestionReportsGapsAndMarks() throws Exception {
		addNum(100, 100);
		edt(() -> ctrl.panelPoint.comboAddOpt01.setSelectedIndex(DDControlDialog.MPO1_NUM_ALL));
		edt(() -> ctrl.panelPoint.comboAddTarget.setSelectedIndex(3));
		addNum(200, 100);
		edt(() -> ctrl.panelGroup.comboStartMarkNumber.setSelectedIndex(6));
		String msg = answer(() -> f.menuItemCheckQuestion.doClick(), OK);
		assertTrue(msg, msg.contains("番号付きの点：2個"));
		assertTrue(msg, msg.contains("欠番：2, 3"));
		assertTrue(msg, msg.contains("開始点（6）に点がありません。"));
		assertFalse(msg, msg.contains("問題ありません。"));
		edt(() -> ctrl.panelPoint.comboAddTarget.setSelectedIndex(1));
		addNum(150, 150);
		addNum(150, 200);	// 次の番号（3）
		edt(() -> ctrl.panelGroup.comboStartMarkNumber.setSelectedIndex(0));
		msg = answer(() -> f.menuItemCheckQuestion.doClick(), OK);
		assertTrue(msg, msg.contains("問題ありません。"));
	}

	@Test
	public void graphicSavedAndPrintedOnOnePage() throws Exception {
		edt(() -> p.changePuzzleMode(DDControlDialog.M_DRAW));
		drag(100, 100, 200, 100, 0);
		File png = new File(tmp.getRoot(), "pic");
		answer(() -> f.menuItemGraphicOut.doClick(), png);
		BufferedImage img = ImageIO.read(new File(tmp.getRoot(), "pic.png"));
		assertEquals(640, img.getWidth());
		assertEquals(840, img.getHeight());
		assertEquals(BLACK, img.getRGB(20 + 150, 20 + 100));
		File old = tmp.newFile("old.png");
		answer(() -> f.menuItemGraphicOut.doClick(), old, (Integer)JOptionPane.CLOSED_OPTION);
		assertEquals("上書き確認を閉じると保存しない", 0, old.length());
		BufferedImage page = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
		PageFormat fmt = new PageFormat();
		assertEquals(Printable.PAGE_EXISTS, p.print(page.getGraphics(), fmt, 0));
		assertEquals(Printable.NO_SUCH_PAGE, p.print(page.getGraphics(), fmt, 1));
		double ratio = Math.min(fmt.getImageableWidth() / 640, fmt.getImageableHeight() / 840);
		assertEquals(BLACK, page.getRGB((int)(fmt.getImageableX() + 170 * ratio),
				(int)(fmt.getImageableY() + 120 * ratio)));
	}

	@Test
	public void changedPuzzleAsksBeforeOpenAndCancelStops() throws Exception {
		assertEquals("", answer(() -> f.menuItemOpen.doClick(), (File)null));
		addNum(100, 100);
		assertTrue(f.getTitle().startsWith("*"));
		String msg = answer(() -> f.menuItemOpen.doClick(), (Integer)JOptionPane.CANCEL_OPTION);
		assertTrue(msg.startsWith("内容が変更されています。"));
		answer(() -> f.menuItemOpen.doClick(), (Integer)JOptionPane.CLOSED_OPTION);	// 閉じても中止
		// 「はい」で保存できなければ中止
		File dir = tmp.newFolder("gone");
		edt(() -> f.fileIO.saveTrifile(new File(dir, "a.csv"), p));
		addNum(200, 200);
		for (File file : dir.listFiles()) {
			file.delete(); }
		dir.delete();
		msg = answer(() -> f.menuItemOpen.doClick(), (Integer)JOptionPane.YES_OPTION, OK);
		assertTrue(msg, msg.endsWith("CSVファイルの書き込みに失敗しました。"));
	}
}
