/*
 * Exports a small puzzle from the editor into a jar, then checks that jar and the player started
 * from it in a separate JVM. exportPlayer builds a two-dot puzzle with a background image. It
 * packs the classes beside DDFrame into DDPlayer.jar in a temporary folder and presses OK in the
 * export dialog while user.dir points at that folder. Each test calls run, which starts this
 * class's main as a child process in that folder. The child prints the title, the info text and
 * the drawing state, then quits through the exit menu. run returns those printed lines only after
 * the child has exited with code 0 within 30 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 実行ファイル出力と、出力した jar を利用者と同じくその場所で起動したプレイヤー。終了は別プロセスで確かめる。
 */
public class DDPlayerTest extends DDTestSupport {
	/**
	 * Shared by every test: it holds DDPlayer.jar, puz.jar and puz_draw.png, and is the child
	 * process's working directory.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The exported puzzle jar; run puts it first on the child's class path.
	 */
	static File jar;

	// エディタで作ったパズルを実行ファイルに出力（作業ディレクトリに DDPlayer.jar が必要）
	@BeforeClass
	public static void exportPlayer() throws Exception {
		// In the point mode newPuzzle selects, the two clicks add two dots, which the player later
		// reports as "2".
		newPuzzle(400, 300, 20);
		click(100, 100, 0);
		click(200, 100, 0);
		edt(() -> p.setBackImage(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)));
		File dir = tmp.getRoot();
		// The code source location is a URL; toURI lets it become the directory that holds
		// DDFrame.class.
		File classes = new File(DDFrame.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(new File(dir, "DDPlayer.jar")))) {
			// Each file directly in that directory becomes a top-level jar entry under its bare
			// name.
			for (File c : classes.listFiles()) {
				jos.putNextEntry(new JarEntry(c.getName()));
				Files.copy(c.toPath(), jos);
				jos.closeEntry();
			}
		}
		String userDir = System.getProperty("user.dir");
		// Export looks in the working directory, so user.dir is switched for the click only and
		// restored in finally for the other tests.
		System.setProperty("user.dir", dir.getPath());
		try {
			DDOutPlayerDialog d = f.outPlayerDialog;
			d.targetFile = new File(dir, "puz.jar");
			d.fieldTitle.setText("Dots");
			d.infoPanel.setAuther("Author A");
			d.infoPanel.setComment("line1\nline2");
			// Presses OK, answers the one message box with OK_OPTION, and checks its text.
			assertEquals("出力しました", answer(() -> d.buttonOk.doClick(), (Integer)JOptionPane.OK_OPTION));
		} finally {
			System.setProperty("user.dir", userDir);
		}
		jar = new File(dir, "puz.jar");
	}

	// 子プロセスで起動し、標準出力の行を返す
	static List<String> run(String mode) throws Exception {
		String cp = System.getProperty("java.class.path");
		if (!mode.equals("editor")) {
			// With the exported jar first, the player's DDPanel and puzzle files come from it
			// rather than from the test class path.
			cp = jar.getPath() + File.pathSeparator + cp; }
		// The working directory is the temporary folder, where the tests look for puz_draw.png;
		// stderr is inherited so the child's errors show up here.
		Process pr = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", cp, "DDPlayerTest", mode)
				.directory(jar.getParentFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// A child that is blocked on a modal dialog never exits, so it is killed and the test
		// fails.
		if (!pr.waitFor(30, TimeUnit.SECONDS)) {
			pr.destroyForcibly();
			throw new AssertionError("終了しない（ダイアログが開いたまま）");
		}
		assertEquals(0, pr.exitValue());
		List<String> out = new ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(pr.getInputStream()))) {
			for (String l; (l = br.readLine()) != null;) {
				out.add(l); }
		}
		return out;
	}

	// 子プロセス：editor は DDFrame.main、他は出力した jar の DDPanel.main で状態を出力（draw は線も引く）。最後に終了メニュー。
	public static void main(String[] args) throws Exception {
		if (args[0].equals("editor")) {
			DDFrame.main(args);
		} else {
			DDPanel.main(args);
		}
		// main opens the window itself, so the frame is looked up; if there are several DDFrames,
		// the last one wins.
		for (Frame fm : Frame.getFrames()) {
			if (fm instanceof DDFrame) {
				f = (DDFrame)fm; }
		}
		p = f.puzzleField;
		ctrl = p.controlDialog;
		data = p.puzzleData;
		while (p.firstF) {
			Thread.sleep(20); }
		if (!args[0].equals("editor")) {
			System.out.println(f.getTitle());
			// Newlines in the comment become '|', so "line1\nline2" plus its trailing line break
			// prints as "line1|line2|".
			System.out.println(ctrl.panelInfo.getAuther() + "|" + ctrl.panelInfo.getComment().replace("\n", "|"));
			// Third line: dot count of group 0, whether a background image is present, and the hex
			// ARGB value at (50,50) of the draw image.
			System.out.println(data.groups[0].selectAllDots(0).size() + " " + (p.getBackImage() != null)
					+ " " + Integer.toHexString(pixel(data.getDrawImage(), 50, 50)));
		}
		if (args[0].equals("draw")) {
			// The drag goes from (40,50) to (60,50), so the stroke passes through the sampled
			// pixel (50,50).
			drag(40, 50, 60, 50, 0); }
		// The exit menu must close the program without a dialog, or run times out.
		edt(() -> f.menuItemExit.doClick());
	}

	@Test
	public void exportedJarHoldsPlayerAndShowsPuzzle() throws Exception {
		List<String> names = new ArrayList<String>();
		try (JarFile jf = new JarFile(jar)) {
			assertEquals("DDPanel", jf.getManifest().getMainAttributes().getValue("Main-Class"));
			jf.stream().forEach(e -> names.add(e.getName()));
		}
		// CLASS_COPY lists the class files that export copies into the puzzle jar.
		assertTrue(names.containsAll(Arrays.asList(DDOutPlayerDialog.CLASS_COPY)));
		assertTrue(names.containsAll(Arrays.asList("info.txt", "dots.csv", "back.png")));
		List<String> out = run("player");
		assertEquals("Dots - DotToDotPlayer", out.get(0));
		assertEquals("Author A|line1|line2|", out.get(1));
		// "2 true ": two dots and a background image.
		assertTrue(out.get(2), out.get(2).startsWith("2 true "));
	}

	@Test
	public void playerSavesDrawingOnExitAndLoadsItNextTime() throws Exception {
		File draw = new File(tmp.getRoot(), "puz_draw.png");
		// Deleting it makes the first run start without a saved drawing.
		draw.delete();
		run("player");
		assertEquals(400, ImageIO.read(draw).getWidth());	// 描かずに終了してもパズルの大きさ
		// The draw run prints the pixel before drawing, so it still shows the undrawn value.
		assertTrue(run("draw").get(2).endsWith(" ffffff"));
		// The stroke is saved on exit, and (50,50) is now black.
		assertEquals(Color.BLACK.getRGB(), ImageIO.read(draw).getRGB(50, 50));
		// The next start loads the saved drawing, giving opaque black 0xff000000.
		assertTrue(run("player").get(2).endsWith(" ff000000"));
	}

	@Test
	public void emptyAuthorAndCommentShowAsDash() throws Exception {
		edt(() -> ctrl.setInfoData("no", "no\n"));	// getInfoFromPlayer が渡す形
		assertEquals("-", ctrl.panelInfo.getAuther());
		assertEquals("-", ctrl.panelInfo.getComment());
	}

	@Test
	public void editorExitsWithoutAskingWhenUnchanged() throws Exception {
		// run alone is the check: exit code 0 and no hang on a save prompt.
		run("editor");
	}
}
