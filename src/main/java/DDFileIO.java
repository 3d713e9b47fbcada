/*
 * Moves puzzle data between a DDPanel and disk, printers and file dialogs for a DDFrame window. A
 * save is a CSV text file plus PNG files for the line drawing and the optional background, whose
 * names DDSaveDialog.convertFileName derives from the CSV file; loading reads them back in the
 * same order. Every dialog goes through getTargetFile, which leaves the chosen file in preFile for
 * the caller to read right after it returns true. saveFile holds the current save target, null
 * meaning untitled, and successful loads and saves update it and refresh the frame title.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Being a Component lets it act as the ImageObserver when drawing images and as the component a
 * MediaTracker needs; it also listens to the print jobs it starts.
 */
public class DDFileIO extends Component implements PrintJobListener {

	/**
	 * Parent of every dialog, and the target of error messages and title refreshes.
	 */
	DDFrame frame;
	/**
	 * One chooser is reused by every dialog, so its folder carries over between them; it starts in
	 * the working directory.
	 */
	JFileChooser chooser;
	/**
	 * saveFile is the current save CSV (null until a save or load, and again after
	 * formatFileName); graphicFile is the last picture exported by outputGraphic, offered as the
	 * default next time; preFile is the file most recently approved in getTargetFile.
	 */
	File saveFile, graphicFile, preFile;

	// コンストラクタ
	public DDFileIO(DDFrame fr) {
		frame = fr;
		chooser = new JFileChooser(".");
		preFile = graphicFile = saveFile = null;
	}

	// ファイル名を整形
	public void formatFileName() {
		// Forgets the save target, so the next save asks for a name and the title shows the
		// untitled name.
		saveFile = null;
		frame.setTitleString();
	}

	// ファイル名を取得
	public String getFileName() {
		if (saveFile != null) {
			return saveFile.getName();
		} else {
			return "無題";
		}
	}

	// ファイル>>開く
	public void load(DDPanel puzzleField) {
		// Chosen without an overwrite check; cancelling leaves the current puzzle untouched.
		if (!getTargetFile("セーブファイル(*.csv)を開く", "開く", saveFile, false)) {
			return;
		}

		// CSV読み込み
		String[] fileString = readTextFile(preFile);
		// readTextFile returns null on any read error, but an empty file gives an empty array that
		// setLoadString must judge.
		if (fileString == null) {
			frame.showErrorMessage("CSVファイルの読み込みに失敗しました。");
			return;
		} else {
			if (!puzzleField.setLoadString(fileString)) {
				frame.showErrorMessage("CSVファイルのデータが正しくありません。");
				return;
			}
		}

		// イメージ読み込み（描画）
		File f = DDSaveDialog.convertFileName(preFile, DDSaveDialog.NAME_DRAW);
		// The drawing PNG is optional; when it is missing or unreadable the drawing is reset
		// instead of keeping the previous puzzle's lines.
		if (f.exists()) {
			Image img = inputImage(f);
			if (img != null)
				puzzleField.setDrawImage(img);
			else
				puzzleField.formatDrawImage();
		} else {
			puzzleField.formatDrawImage();
		}

		// イメージ読み込み（背景）
		f = DDSaveDialog.convertFileName(preFile, DDSaveDialog.NAME_BACK);
		// A missing background file clears the background; an unreadable one does too, since
		// inputImage shows its error and returns null.
		if (f.exists())
			puzzleField.setBackImage(inputImage(f));
		else
			puzzleField.setBackImage(null);

		// Only once the CSV has been parsed does the opened file become the save target and the
		// puzzle count as unchanged.
		saveFile = preFile;
		puzzleField.setChanged(false);
		frame.setTitleString();
	}

	// ファイル>>上書き保存
	public void save(DDPanel puzzleField, DDSaveDialog saveDialog) {
		// Untitled puzzles go through the dialog; otherwise the files are rewritten in place
		// without prompting.
		if (saveFile != null) {
			saveTrifile(saveFile, puzzleField);
		} else {
			saveAs(puzzleField, saveDialog);
		}
	}

	// パズルのサイズとセーブファイル名を決定するダイアログを開く
	public void saveAs(DDPanel puzzleField, DDSaveDialog saveDialog) {
		saveDialog.setTrifileInfo(saveFile);
		saveDialog.setVisible(true);
	}

	// 上記ダイアログからCSVファイル名を取得
	public void getTrifileInfo(DDSaveDialog saveDialog) {
		// Asks for overwrite confirmation; choosing "puzzle" yields "puzzle.csv", which is only
		// handed to the dialog, and nothing is written here.
		if (getTargetFile("セーブファイル(*.csv)を選択", "選択", saveFile, true)) {
			preFile = addExtension(preFile, "csv");
			saveDialog.setTrifileInfo(preFile);
		}
	}

	// セーブ（ファイルを指定する場合）
	void saveTrifile(File file, DDPanel puzzleField) {
		// CSV書き込み
		if (!writeTextFile(file, puzzleField.getSaveString())) {
			frame.showErrorMessage("CSVファイルの書き込みに失敗しました。");
			return;
		}

		// イメージ書き込み（描画）
		Image img = puzzleField.getDrawImage();
		boolean result = outputImage(img, DDSaveDialog.convertFileName(file,
				DDSaveDialog.NAME_DRAW));
		if (!result) {
			frame.showErrorMessage("線画の保存に失敗しました。");
			return;
		}

		// イメージ書き込み（背景）
		img = puzzleField.getBackImage();
		// The background PNG is written only when a background exists. Without one, an earlier
		// background PNG is removed, so that opening the file does not bring it back.
		if (img != null) {
			result = outputImage(img, DDSaveDialog.convertFileName(file,
					DDSaveDialog.NAME_BACK));
			if (!result) {
				frame.showErrorMessage("背景の保存に失敗しました。");
				return;
			}
		} else {
			DDSaveDialog.convertFileName(file, DDSaveDialog.NAME_BACK).delete();
		}

		// Reached only when every file was written.
		saveFile = file;
		puzzleField.setChanged(false);
		frame.setTitleString();
	}

	// 出力>>描画の出力
	public void outputDrawImage(DDPanel puzzleField) {
		Image img = puzzleField.getDrawImage();

		// A cancelled dialog counts as success, so the error shows only for a write that failed.
		if (!outputImage(img, "線画をPNG画像(*.png)で出力", null)) {
			frame.showErrorMessage("線画の出力に失敗しました。");
			return;
		}
	}

	// 出力>>背景の出力
	public void outputBackImage(DDPanel puzzleField) {
		Image img = puzzleField.getBackImage();
		if (img == null) {
			frame.showErrorMessage("背景がありません。");
			return;
		}

		if (!outputImage(img, "背景をPNG画像(*.png)で出力", null)) {
			frame.showErrorMessage("背景の出力に失敗しました。");
			return;
		}
	}

	/**
	 * Returns true when the user cancels; the chosen name gets ".png" unless it already ends with
	 * it.
	 */
	private boolean outputImage(Image img, String title, File f) {
		if (getTargetFile(title, "出力", f, true)) {
			preFile = addExtension(preFile, "png");
			return outputImage(img, preFile);
		}
		return true;
	}

	/**
	 * Copies the image onto an opaque RGB canvas of the same size filled with white, so
	 * transparent areas come out white in the PNG; it returns false only when ImageIO throws an
	 * IOException.
	 */
	private boolean outputImage(Image img, File f) {
		BufferedImage image = new BufferedImage(img.getWidth(this), img
				.getHeight(this), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.drawImage(img, 0, 0, this);

		try {
			ImageIO.write(image, "png", f);
		} catch (IOException ioe) {
			return false;
		}
		return true;
	}

	// 入力>>描画の読み込み
	public void inputDrawImage(DDPanel puzzleField) {
		Image img = inputImage("線画を読み込む", null);
		// Repaints only when setDrawImage reports that it took the image.
		if (img != null && puzzleField.setDrawImage(img)) {
			puzzleField.changeRepaint();
		}
	}

	// 入力>>背景の読み込み
	public void inputBackImage(DDPanel puzzleField) {
		Image img = inputImage("背景を読み込む", null);
		// A cancelled or failed load keeps the current background.
		if (img != null) {
			puzzleField.setBackImage(img);
			puzzleField.changeRepaint();
		}
	}

	// 画像の読み込み
	private Image inputImage(String title, File f) {
		// Null when the dialog is cancelled or loading fails.
		if (getTargetFile(title, "選択", f, false)) {
			return inputImage(preFile);
		} else {
			return null;
		}
	}

	private Image inputImage(File f) {
		// Toolkit loads images asynchronously; waiting on the MediaTracker ensures the pixels and
		// size are ready before the image is used or saved. createImage reads the file anew each
		// time, so a file saved again since the last load is not shown from a cache.
		Image retImage = Toolkit.getDefaultToolkit().createImage(f.getPath());
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(retImage, 0);
		try {
			mt.waitForAll();
		} catch (InterruptedException ie) {
			frame.showErrorMessage(f.getName() + " の読み込み中にエラーが発生しました。"
					+ System.getProperty("line.separator") + ie.getMessage());
			return null;
		}
		// 画像として読めなかった
		if (mt.isErrorAny()) {
			frame.showErrorMessage(f.getName() + " の読み込みに失敗しました。");
			return null;
		}
		return retImage;
	}

	// パズル絵の出力
	public void outputGraphic(DDPanel field) {
		// The picture is rendered at the field's preferred size over white before a file is asked
		// for, so the rendering happens even if the user then cancels.
		Dimension dim = field.getPreferredSize();
		BufferedImage image = new BufferedImage(dim.width, dim.height,
				BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());

		field.paintGraphic(image.getGraphics());

		if (getTargetFile("PNG画像(*.png)に保存", "保存", graphicFile, true)) {
			preFile = addExtension(preFile, "png");
			try {
				ImageIO.write(image, "png", preFile);
			} catch (IOException ioe) {
				frame.showErrorMessage("画像保存に失敗しました。");
				return;
			}
			// Remembered only after a successful write, so the next export dialog starts from it.
			graphicFile = preFile;
		}
	}

	// パズル絵の印刷
	public void printField(DDPanel field) {
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;

		DocAttributeSet das = new HashDocAttributeSet();
		// The field itself is the print data, so the printable flavor needs it to be a Printable.
		Doc doc = new SimpleDoc(field, flavor, das);

		PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
		PrintService defaultService = PrintServiceLookup
				.lookupDefaultPrintService();
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(
				flavor, pras);
		// The dialog lists only services that accept that flavor; a null result means the user
		// cancelled and nothing is printed.
		PrintService service = ServiceUI.printDialog(null, 200, 200,
				printServices, defaultService, flavor, pras);
		if (service != null) {
			DocPrintJob job = service.createPrintJob();
			// Job events reach the empty listener methods below; only a PrintException thrown by
			// print shows an error.
			job.addPrintJobListener(this);
			try {
				job.print(doc, pras);
			} catch (PrintException e) {
				frame.showErrorMessage("印刷に失敗しました。");
			}
		}
	}

	// クリックしたファイル名を取得
	private boolean getTargetFile(String title, String button, File file,
			boolean overwrite) {
		// The given file is shown as the default choice and the title is set on each call, since
		// the chooser is shared.
		chooser.setSelectedFile(file);
		chooser.setDialogTitle(title);
		File tmpFile;
		// Loops so that answering No to the overwrite question reopens the chooser instead of
		// giving up.
		while (true) {
			if (chooser.showDialog(frame, button) == JFileChooser.APPROVE_OPTION) {
				tmpFile = chooser.getSelectedFile();
				if (overwrite) {
					if (!tmpFile.exists()) {
						break;
					} else {
						switch (JOptionPane.showConfirmDialog(frame,
								tmpFile.getName() + " は既に存在します。\n上書きしますか？",
								"確認", JOptionPane.YES_NO_CANCEL_OPTION)) {
						case JOptionPane.YES_OPTION:
							// This break only leaves the switch; the break after the switch then
							// leaves the loop with the file accepted.
							break;
						case JOptionPane.NO_OPTION:
							continue;
						// Cancelling or closing the confirmation aborts the whole selection.
						case JOptionPane.CANCEL_OPTION:
						case JOptionPane.CLOSED_OPTION:
							return false;
						}
						break;
					}
				} else {
					break;
				}
			} else {
				return false;
			}
		}
		// preFile changes only on approval; a false result leaves the previous value in place.
		preFile = tmpFile;
		return true;
	}

	// 拡張子を追加
	public static File addExtension(File file, String... extension) {
		// The match is case-sensitive and uses the text after the last period in the whole path,
		// so with "csv": "a.csv" is returned as is, while "a.CSV" becomes "a.CSV.csv", "a.txt"
		// becomes "a.txt.csv" and "a" becomes "a.csv"; any accepted extension matches, but only
		// the first is ever appended.
		int period = file.getPath().lastIndexOf(".");
		if (period != -1) {
			for (int e = 0; e < extension.length; e++) {
				if (file.getPath().substring(period).equals("." + extension[e]))
					return file;
			}
			return new File(file.getPath() + "." + extension[0]);
		}
		return new File(file.getPath() + "." + extension[0]);
	}

	// テキストファイルの読み込み
	private static String[] readTextFile(File file) {
		// FileReader uses the platform default charset, as FileWriter in writeTextFile does; each
		// entry loses its line terminator.
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			ArrayList<String> stringArray = new ArrayList<String>();
			String line;

			while ((line = br.readLine()) != null) {
				stringArray.add(line);
			}

			String[] ret = new String[stringArray.size()];
			for (int i = 0; i < stringArray.size(); i++) {
				ret[i] = stringArray.get(i);
			}

			return ret;
		} catch (Exception e) {
		}
		return null;
	}

	// テキストファイルの書き出し
	public static boolean writeTextFile(File file, String data) {
		try {
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(
					file)));
			// Written exactly as given, with no trailing newline added.
			pw.print(data);
			pw.close();
			// PrintWriter は書き込みエラーを例外にしない
			return !pw.checkError();
		} catch (Exception e) {
		}
		return false;
	}

	// 指定ファイル名のファイルが現在ディレクトリに存在すれば、自動的にイメージを読み込む
	public Image getDrawImageForPlayer(String imgName) {
		// Resolved against the working directory, not the chooser's folder; no dialog or message
		// appears when the file is absent.
		File imgFile = new File(System.getProperty("user.dir")
				+ System.getProperty("file.separator") + imgName);
		if (imgFile.exists())
			return inputImage(imgFile);
		else
			return null;
	}

	// 指定ファイル名で自動的にイメージを書き込む
	public void outputDrawImageForPlayer(Image drawImg, String imgName) {
		// Same white-backed PNG conversion as a save, written without asking and replacing any
		// existing file.
		boolean result = outputImage(drawImg, new File(System
				.getProperty("user.dir")
				+ System.getProperty("file.separator") + imgName));
		if (!result) {
			frame.showErrorMessage("線画の保存に失敗しました");
			return;
		}
	}

	// PrintJobListener
	@Override
	public void printDataTransferCompleted(PrintJobEvent pje) {
	}

	/**
	 * Every print job event is received and ignored.
	 */
	@Override
	public void printJobCanceled(PrintJobEvent pje) {
	}

	@Override
	public void printJobCompleted(PrintJobEvent pje) {
	}

	@Override
	public void printJobFailed(PrintJobEvent pje) {
	}

	@Override
	public void printJobNoMoreEvents(PrintJobEvent pje) {
	}

	@Override
	public void printJobRequiresAttention(PrintJobEvent pje) {
	}
}
