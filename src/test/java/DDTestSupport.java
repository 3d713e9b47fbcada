/*
 * Test helpers that drive one shared editor window. newPuzzle opens the window once and stores its
 * panel, control dialog and data in static fields that every other helper reads. edt runs work on
 * the Swing event thread and waits for it to end. answer instead starts the action without
 * waiting, so this thread can find modal dialogs and reply to them. Mouse and key helpers send
 * synthetic events straight to the panel in puzzle coordinates, and pixel and painted read images
 * back for checks.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * テスト共通：エディタを DDFrame.main と同じく起動し、画面・マウス・キー・モーダルダイアログを操作する。
 */
public class DDTestSupport {
	static final int SHIFT = InputEvent.SHIFT_DOWN_MASK;
	static final int CTRL = InputEvent.CTRL_DOWN_MASK;	// 右クリックと同じ扱い
	static DDFrame f;
	static DDPanel p;
	static DDControlDialog ctrl;
	static DDData data;

	// エディタ起動（初回のみ）と新規作成
	static void newPuzzle(int wd, int ht, int dMx) throws Exception {
		// Only the first call creates the window; later calls reuse it and just start a new
		// puzzle.
		if (f == null) {
			edt(() -> {
				f = new DDFrame(true);
				f.setVisible(true);
			});
			p = f.puzzleField;
			ctrl = p.controlDialog;
			while (p.firstF) {		// 初回描画まで待つ
				Thread.sleep(20); }
		}
		// Resets the mode and the point-mode combo boxes to fixed indexes, so every test starts
		// from the same settings.
		edt(() -> {
			f.newPuzzle(wd, ht, dMx);
			p.changePuzzleMode(DDControlDialog.M_POINT);
			ctrl.panelPoint.comboAddOpt01.setSelectedIndex(DDControlDialog.MPO1_NUM_EMPTY);
			ctrl.panelPoint.comboAddOpt02.setSelectedIndex(DDControlDialog.MPO2_SIMPLE);
			ctrl.panelPoint.comboSelectOpt03.setSelectedIndex(DDControlDialog.MPO3_SINGLE);
		});
		// Read again after each new puzzle instead of being kept from the first call.
		data = p.puzzleData;
	}

	static void edt(ThrowingRunnable r) throws Exception {
		// invokeAndWait throws an Error when called on the event thread, so the work runs directly
		// there.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Exception e) {
				// Checked exceptions are wrapped; invokeAndWait passes them back inside an
				// InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
	}
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/**
	 * action をイベントスレッドで実行し、開いたモーダルダイアログに順に応答する。
	 * replies：JOptionPane には選択値、JFileChooser にはファイル（null で取消）。JOptionPane の文言を返す。
	 */
	static String answer(ThrowingRunnable action, Object... replies) throws Exception {
		// Counted down in finally, so the wait ends even when the action throws.
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				done.countDown();
			}
		});
		StringBuilder msg = new StringBuilder();
		int r = 0;
		long end = System.currentTimeMillis() + 20000;
		// The action stays blocked while its modal dialog is open, so the loop runs until the
		// action returns or 20 seconds pass.
		while (!done.await(50, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing()) {
					continue; }
				JOptionPane op = find(w, JOptionPane.class);
				JFileChooser fc = find(w, JFileChooser.class);
				if (op == null && fc == null) {
					continue; }
				// Replies are used in the order dialogs appear; an extra dialog overruns the array
				// and throws.
				Object reply = replies[r++];
				if (op != null) {
					msg.append(op.getMessage());
					// Setting a value on the option pane closes its dialog.
					SwingUtilities.invokeLater(() -> op.setValue(reply));
				} else if (reply == null) {
					SwingUtilities.invokeLater(() -> fc.cancelSelection());
				} else {
					SwingUtilities.invokeLater(() -> {
						fc.setSelectedFile((File)reply);
						fc.approveSelection();
					});
				}
				// Waiting until the dialog is hidden keeps the same dialog from taking a second
				// reply.
				while (w.isShowing()) {
					Thread.sleep(20); }
			}
		}
		assertEquals("応答したダイアログの数", replies.length, r);
		return msg.toString();
	}
	/**
	 * Depth-first search that returns the first component of the type, or null.
	 */
	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c); }
		if (c instanceof Container) {
			for (Component child : ((Container)c).getComponents()) {
				T t = find(child, type);
				if (t != null) {
					return t; }
			}
		}
		return null;
	}

	// パズル座標でのマウス操作（button 3 は右ボタン）
	static void mouse(int id, int x, int y, int mods) throws Exception {
		// Adds the 20-pixel margin and the panel's bufX/bufY offset; with both offsets 0,
		// click(100,100) arrives at (120,120). The button is always BUTTON1, and mods carry the
		// modifiers.
		edt(() -> p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), mods,
				x + p.bufX + 20, y + p.bufY + 20, 1, false, MouseEvent.BUTTON1)));
	}
	static void click(int x, int y, int mods) throws Exception {
		mouse(MouseEvent.MOUSE_CLICKED, x, y, mods);
	}
	static void drag(int x0, int y0, int x1, int y1, int mods) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0, mods);
		mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, mods);
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1, mods);
	}
	static void key(int code) throws Exception {
		// A bare key press with no modifiers and no character.
		edt(() -> p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	// 画像の1画素（ARGB）
	static int pixel(Image img, int x, int y) throws Exception {
		int[] px = new int[1];
		// grabPixels blocks until the pixel is copied, in the default ARGB model.
		new PixelGrabber(img, x, y, 1, 1, px, 0, 1).grabPixels();
		return px[0];
	}
	// パネルが描く画像（パズルは20画素内側）
	static BufferedImage painted() throws Exception {
		// A 20-pixel margin on each side, so a 400x300 puzzle gives 440x340.
		BufferedImage img = new BufferedImage(data.width + 40, data.height + 40, BufferedImage.TYPE_INT_RGB);
		edt(() -> {
			// The buffer is rebuilt first so the paint shows the current state.
			p.bufRepaint();
			p.paintGraphic(img.getGraphics());
		});
		return img;
	}
}
