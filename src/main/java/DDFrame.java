/*
 * Builds the main window of the dot-to-dot puzzle program in either editor or player form, chosen
 * by the flag given to the constructor, and routes every menu command to the DDPanel it holds or
 * to the DDFileIO and dialog helpers. The constructor builds a menu bar whose contents depend on
 * editF and registers the frame as the single listener for all menu items and for window events.
 * In player mode the panel is filled from data read through DDOutPlayerDialog rather than from a
 * file. The title, the unsaved-changes prompt and the exit path all rely on the panel's
 * checkChanged result, so a successful save must make it false for the prompt to let the user
 * continue.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class DDFrame extends JFrame implements ActionListener, WindowListener {
	/**
	 * Appended after the file name in editor mode, or after the player's title in player mode, by
	 * setTitleString.
	 */
	private static final String TITLE_STRING = " - DotToDotPlayer";
	
	// エディタ用・プレイヤー用フラグ
	boolean editF;
	
	/**
	 * The one drawing panel; every editing, viewing, file and check command acts on it.
	 */
	DDPanel puzzleField;
	
	/**
	 * The same instance is handed to saveDialog, and it supplies the file name shown in the title.
	 */
	DDFileIO fileIO;
	DDNewDialog newDialog;
	DDSaveDialog saveDialog;
	DDGridSizeDialog sizeDialog;
	DDOutPlayerDialog outPlayerDialog;
	
	/**
	 * All menus and items exist from construction on; the constructor only decides which are
	 * attached, so items left out in player mode still exist and keep their listeners.
	 */
	JMenuBar mainMenu = new JMenuBar();
	JMenu menuFile = new JMenu("ファイル(F)");
	JMenuItem menuItemNew = new JMenuItem("新規(N)...");
	JMenuItem menuItemChange = new JMenuItem("変更(C)...");
	JMenuItem menuItemOpen = new JMenuItem("開く(O)");
	JMenuItem menuItemSave = new JMenuItem("上書き保存(S)");
	JMenuItem menuItemSaveAs = new JMenuItem("名前を付けて保存(R)...");
	JMenuItem menuItemGraphicOut = new JMenuItem("画像保存(G)...");
	JMenuItem menuItemPrint = new JMenuItem("印刷(P)...");
	JMenuItem menuItemExit = new JMenuItem("終了(X)");
	
	JMenu menuEdit = new JMenu("編集(E)");
	JRadioButtonMenuItem menuItemModeDraw = new JRadioButtonMenuItem("線描画(A)");
	JRadioButtonMenuItem menuItemModePoint = new JRadioButtonMenuItem("点配置(E)");
	JRadioButtonMenuItem menuItemModeGroup = new JRadioButtonMenuItem("グループ設定(G)");
	JMenuItem menuItemNumAutoPos = new JMenuItem("番号位置 自動調節(P)");
	JMenuItem menuItemBackNew = new JMenuItem("背景 読み込み(B)");
	JMenuItem menuItemBackDelete = new JMenuItem("背景 消去(N)");
	JMenuItem menuItemDrawNew = new JMenuItem("線画 読み込み(D)");
	JMenuItem menuItemDrawDelete = new JMenuItem("線画 消去(F)");
	JMenuItem menuItemDotClear = new JMenuItem("点 全消去(C)");
	
	JMenu menuView = new JMenu("表示(V)");
	JMenuItem menuItemSizeFit = new JMenuItem("フレーム調節(F)");
	JCheckBoxMenuItem menuItemViewAnswer = new JCheckBoxMenuItem("解答 表示(A)");
	JCheckBoxMenuItem menuItemViewGrid = new JCheckBoxMenuItem("グリッド 表示(G)");
	JMenuItem menuItemSizeGrid = new JMenuItem("グリッド サイズ(S)...");
	JCheckBoxMenuItem menuItemViewCursor = new JCheckBoxMenuItem("カーソル表示(C)");
	JCheckBoxMenuItem menuItemViewBack = new JCheckBoxMenuItem("背景 表示(B)");
	JCheckBoxMenuItem menuItemViewDraw = new JCheckBoxMenuItem("線画 表示(D)");
	JCheckBoxMenuItem menuItemDialogControl = new JCheckBoxMenuItem("操作パネル(Z)");
	JCheckBoxMenuItem menuItemDialogPreview = new JCheckBoxMenuItem("プレビュー(P)");
	
	JMenu menuCheck = new JMenu("チェック(C)");
	JMenuItem menuItemCheckQuestion = new JMenuItem("問題(Q)");
	
	JMenu menuIO = new JMenu("出入力(P)");
	JMenuItem menuItemOutExe = new JMenuItem("実行ファイル出力(E)...");
	JMenuItem menuItemOutDraw = new JMenuItem("線画 出力(D)...");
	JMenuItem menuItemOutBack = new JMenuItem("背景 出力(B)...");
	
	JMenu menuHelp = new JMenu("ヘルプ(H)");
	JMenuItem menuItemAbout = new JMenuItem("DotToDotPlayerについて(A)");

	/**
	 * Starts the program as an editor. DO_NOTHING_ON_CLOSE leaves closing to windowClosing, so
	 * unsaved changes can stop the exit. Centring comes after setVisible, using the 600 by 800
	 * size set in the constructor.
	 */
	public static void main(String[] args) {
		DDFrame frame = new DDFrame(true);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);
		frame.setLocationRelativeTo(null);
	}

	/**
	 * edit is true for the editor and false for the player; it is stored in editF before anything
	 * reads it.
	 */
	public DDFrame(boolean edit) {
		super();
		
		// 編集者フラグ設定
		editF = edit;
		
		setSize(600, 800);
		
		Container cp = getContentPane();
		
		puzzleField = new DDPanel(this);
		// The scroll pane is also handed to the panel through setScrollEdge once the menus are
		// built.
		JScrollPane scPanel = new JScrollPane(puzzleField);
		cp.add(scPanel, BorderLayout.CENTER);
		
		// チェックボックスメニュー項目
		ButtonGroup bg = new ButtonGroup();
		// The group makes the three modes exclusive. Their order matches M_DRAW, M_POINT and
		// M_GROUP, which actionPerformed passes to changePuzzleMode.
		bg.add(menuItemModeDraw);
		bg.add(menuItemModePoint);
		bg.add(menuItemModeGroup);
		// Starting state: draw mode selected, answer and grid hidden, every other view toggle and
		// both dialogs on. These settings only set the menu checks; the panel is not told about
		// them here.
		menuItemModeDraw.setSelected(true);
		menuItemViewAnswer.setSelected(false);
		menuItemViewGrid.setSelected(false);
		menuItemViewCursor.setSelected(true);
		menuItemViewBack.setSelected(true);
		menuItemViewDraw.setSelected(true);
		menuItemDialogControl.setSelected(true);
		menuItemDialogPreview.setSelected(true);
		
		// The helpers are created before any menu can fire, and saveDialog shares fileIO so that
		// both work with the same file name.
		fileIO = new DDFileIO(this);
		newDialog = new DDNewDialog(this);
		saveDialog = new DDSaveDialog(this, fileIO);
		sizeDialog = new DDGridSizeDialog(this);
		outPlayerDialog = new DDOutPlayerDialog(this);
		
		// メニューバーにメニュー紐付け
		// ファイルメニュー
		if (editF) {
			menuFile.add(menuItemNew);
			menuFile.add(menuItemChange);
			menuFile.add(menuItemOpen);
			menuFile.addSeparator();
			menuFile.add(menuItemSave);
			menuFile.add(menuItemSaveAs);
			menuFile.addSeparator();
		}
		menuFile.add(menuItemGraphicOut);
		menuFile.add(menuItemPrint);
		menuFile.addSeparator();
		menuFile.add(menuItemExit);
		
		//編集メニュー
		menuEdit.add(menuItemModeDraw);
		menuEdit.add(menuItemModePoint);
		menuEdit.add(menuItemModeGroup);
		menuEdit.addSeparator();
		menuEdit.add(menuItemNumAutoPos);
		menuEdit.addSeparator();
		menuEdit.add(menuItemBackNew);
		menuEdit.add(menuItemBackDelete);
		menuEdit.addSeparator();
		menuEdit.add(menuItemDrawNew);
		menuEdit.add(menuItemDrawDelete);
		menuEdit.addSeparator();
		menuEdit.add(menuItemDotClear);
		
		//表示メニュー
		if (editF) {
			menuView.add(menuItemSizeFit);
			menuView.addSeparator();
			menuView.add(menuItemViewAnswer);
			menuView.addSeparator();
			menuView.add(menuItemViewGrid);
			menuView.add(menuItemSizeGrid);
			menuView.add(menuItemViewCursor);
			menuView.addSeparator();
		}
		menuView.add(menuItemViewBack);
		menuView.add(menuItemViewDraw);
		
		menuView.addSeparator();
		menuView.add(menuItemDialogControl);
		menuView.add(menuItemDialogPreview);
		
		//チェックメニュー
		menuCheck.add(menuItemCheckQuestion);
		
		//出入力メニュー
		menuIO.add(menuItemOutExe);
		menuIO.addSeparator();
		menuIO.add(menuItemOutDraw);
		menuIO.add(menuItemOutBack);
		
		//ヘルプメニュー
		menuHelp.add(menuItemAbout);
		
		
		// The Edit, Check and input/output menus are attached only for the editor.
		mainMenu.add(menuFile);
		if (editF) mainMenu.add(menuEdit);
		mainMenu.add(menuView);
		if (editF) mainMenu.add(menuCheck);
		if (editF) mainMenu.add(menuIO);
		mainMenu.add(menuHelp);
		setJMenuBar(mainMenu);
		
		// メニューニーモニック設定
		menuFile.setMnemonic('F');
		menuItemNew.setMnemonic('N');
		menuItemChange.setMnemonic('C');
		menuItemOpen.setMnemonic('O');
		menuItemSave.setMnemonic('S');
		menuItemSaveAs.setMnemonic('R');
		menuItemGraphicOut.setMnemonic('G');
		menuItemPrint.setMnemonic('P');
		menuItemExit.setMnemonic('X');
		
		menuEdit.setMnemonic('E');
		menuItemModeDraw.setMnemonic('A');
		menuItemModePoint.setMnemonic('E');
		menuItemModeGroup.setMnemonic('G');
		menuItemNumAutoPos.setMnemonic('P');
		menuItemBackNew.setMnemonic('B');
		menuItemBackDelete.setMnemonic('N');
		menuItemDrawNew.setMnemonic('D');
		menuItemDrawDelete.setMnemonic('F');
		menuItemDotClear.setMnemonic('C');
		
		menuView.setMnemonic('V');
		menuItemSizeFit.setMnemonic('F');
		menuItemViewAnswer.setMnemonic('A');
		menuItemViewGrid.setMnemonic('G');
		menuItemSizeGrid.setMnemonic('S');
		menuItemViewCursor.setMnemonic('C');
		menuItemViewBack.setMnemonic('B');
		menuItemViewDraw.setMnemonic('D');
		menuItemDialogControl.setMnemonic('Z');
		menuItemDialogPreview.setMnemonic('P');
		
		menuCheck.setMnemonic('C');
		menuItemCheckQuestion.setMnemonic('Q');
		
		menuIO.setMnemonic('P');
		menuItemOutExe.setMnemonic('E');
		menuItemOutDraw.setMnemonic('D');
		menuItemOutBack.setMnemonic('B');
		
		menuHelp.setMnemonic('H');
		menuItemAbout.setMnemonic('A');
		
		// メニューアクセラレータ設定
		menuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
		menuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		menuItemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
		menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		
		menuItemModeDraw.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		menuItemModePoint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		menuItemModeGroup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
		
		menuItemDialogControl.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		menuItemDialogPreview.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
		
		// Every item shares this one listener, and actionPerformed tells them apart by source, so
		// a new item needs both a registration here and a branch there.
		menuItemNew.addActionListener(this);
		menuItemChange.addActionListener(this);
		menuItemOpen.addActionListener(this);
		menuItemSave.addActionListener(this);
		menuItemSaveAs.addActionListener(this);
		menuItemGraphicOut.addActionListener(this);
		menuItemPrint.addActionListener(this);
		menuItemExit.addActionListener(this);
		
		menuItemModeDraw.addActionListener(this);
		menuItemModePoint.addActionListener(this);
		menuItemModeGroup.addActionListener(this);
		menuItemNumAutoPos.addActionListener(this);
		menuItemBackNew.addActionListener(this);
		menuItemBackDelete.addActionListener(this);
		menuItemDrawNew.addActionListener(this);
		menuItemDrawDelete.addActionListener(this);
		menuItemDotClear.addActionListener(this);
		
		menuItemSizeFit.addActionListener(this);
		menuItemViewAnswer.addActionListener(this);
		menuItemViewGrid.addActionListener(this);
		menuItemSizeGrid.addActionListener(this);
		menuItemViewCursor.addActionListener(this);
		menuItemViewBack.addActionListener(this);
		menuItemViewDraw.addActionListener(this);
		menuItemDialogControl.addActionListener(this);
		menuItemDialogPreview.addActionListener(this);
		
		menuItemCheckQuestion.addActionListener(this);
		
		menuItemOutExe.addActionListener(this);
		menuItemOutDraw.addActionListener(this);
		menuItemOutBack.addActionListener(this);
		
		menuItemAbout.addActionListener(this);
		
		addWindowListener(this);
		
		puzzleField.setScrollEdge(scPanel);
		
		// プレイヤー時はプレイヤー側のデータを読み込む
		if (!editF) {
			// The player's info is read first, then the dot data string, then the line-drawing
			// image under the name from outPlayerDialog. If fileIO returns no image,
			// formatDrawImage runs instead, the same call the delete-line-drawing command uses.
			// The background comes last.
			outPlayerDialog.getInfoFromPlayer(puzzleField.controlDialog);
			
			puzzleField.setLoadString(outPlayerDialog.getDotsDataFromPlayer());
			
			Image img = fileIO.getDrawImageForPlayer(outPlayerDialog.getDrawImageName());
			if (img != null) {
				puzzleField.setDrawImage(img);
			} else {
				puzzleField.formatDrawImage();
			}
			
			puzzleField.setBackImage(outPlayerDialog.getBackImageFromPlayer());
		}
		
		// Done last so the title reflects either the player's title or the editor's unchanged,
		// unnamed state.
		setTitleString();
	}

	/**
	 * Matches the event source against each item by reference. New and Open first ask about
	 * unsaved changes; Change does not, because it resizes the current puzzle instead of replacing
	 * it.
	 */
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		
		if (object == menuItemNew) {
			if (checkChangedData()) {
				newDialog.setType(DDNewDialog.TYPE_NEW);
				newDialog.setVisible(true);
			}
		} else if (object == menuItemChange) {
			// The dialog is given the panel's limits before it opens in change mode.
			puzzleField.setSizeMax(newDialog);
			newDialog.setType(DDNewDialog.TYPE_CHANGE);
			newDialog.setVisible(true);
		} else if (object == menuItemOpen) {
			if (checkChangedData()) {
				fileIO.load(puzzleField);
				// After loading, the frame only grows to fit; it never shrinks here.
				fitFrameSize(false, false);
			}
		} else if (object == menuItemSave) {
			fileIO.save(puzzleField, saveDialog);
		} else if (object == menuItemSaveAs) {
			fileIO.saveAs(puzzleField, saveDialog);
		} else if (object == menuItemGraphicOut) {
			fileIO.outputGraphic(puzzleField);
		} else if (object == menuItemPrint) {
			fileIO.printField(puzzleField);
		} else if (object == menuItemExit) {
			checkExit();
		} else if (object == menuItemModeDraw) {
			puzzleField.changePuzzleMode(DDControlDialog.M_DRAW);
		} else if (object == menuItemModePoint) {
			puzzleField.changePuzzleMode(DDControlDialog.M_POINT);
		} else if (object == menuItemModeGroup) {
			puzzleField.changePuzzleMode(DDControlDialog.M_GROUP);
		} else if (object == menuItemNumAutoPos) {
			puzzleField.adjustNumberPos();
		} else if (object == menuItemBackNew) {
			fileIO.inputBackImage(puzzleField);
		} else if (object == menuItemBackDelete) {
			// Deleting the background sets the image to null and repaints explicitly; deleting the
			// line drawing goes through formatDrawImage and then the same repaint.
			puzzleField.setBackImage(null);
			puzzleField.changeRepaint();
		} else if (object == menuItemDrawNew) {
			fileIO.inputDrawImage(puzzleField);
		} else if (object == menuItemDrawDelete) {
			puzzleField.formatDrawImage();
			puzzleField.changeRepaint();
		} else if (object == menuItemDotClear) {
			puzzleField.clearAllDot();
		} else if (object == menuItemSizeGrid) {
			sizeDialog.setValue(puzzleField.getGridSize());
			sizeDialog.setVisible(true);
		} else if (object == menuItemSizeFit) {
			fitFrameSize(true, false);
		} else if (object == menuItemViewAnswer) {
			// Check-box items have already toggled when this runs, so getState gives the new
			// setting.
			puzzleField.setAnswerViewFlag(menuItemViewAnswer.getState());
		} else if (object == menuItemViewGrid) {
			puzzleField.setGridFlag(menuItemViewGrid.getState());
		} else if (object == menuItemViewCursor) {
			puzzleField.setCursorViewFlag(menuItemViewCursor.getState());
		} else if (object == menuItemViewBack) {
			puzzleField.setBackViewFlag(menuItemViewBack.getState());
		} else if (object == menuItemViewDraw) {
			puzzleField.setDrawViewFlag(menuItemViewDraw.getState());
		} else if (object == menuItemDialogControl) {
			puzzleField.showControlDialog(menuItemDialogControl.getState());
		} else if (object == menuItemDialogPreview) {
			puzzleField.showPreviewDialog(menuItemDialogPreview.getState());
		} else if (object == menuItemCheckQuestion) {
			// Whatever text checkQuestion returns is shown as the message.
			JOptionPane.showMessageDialog(this, puzzleField.checkQuestion(), "問題チェック", JOptionPane.INFORMATION_MESSAGE);
		} else if (object == menuItemOutExe) {
			outPlayerDialog.setVisible(true);
		} else if (object == menuItemOutDraw) {
			fileIO.outputDrawImage(puzzleField);
		} else if (object == menuItemOutBack) {
			fileIO.outputBackImage(puzzleField);
		} else if (object == menuItemAbout) {
			JOptionPane.showMessageDialog(this, "DotToDotPlayer version 1.0\n\nSampleStudio\nhttp://www.sample-studio.example/", 
				"DotToDotPlayerについて", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * Resets the panel to the given width, height and dMx, resets the file name held by fileIO,
	 * then grows the frame if the panel needs more room.
	 */
	public void newPuzzle(int wd, int ht, int dMx) {
		puzzleField.formatPuzzle(wd, ht, dMx);
		fileIO.formatFileName();
		fitFrameSize(false, false);
	}
	
	/**
	 * Unlike newPuzzle, this keeps the current file name.
	 */
	public void changePuzzle(int wd, int ht, int dMx) {
		puzzleField.changePuzzle(wd, ht, dMx);
		fitFrameSize(false, false);
	}

	/**
	 * getSizeDifference is subtracted from the frame size, so a negative component grows the frame
	 * and a positive one shrinks it. Without shortenFlag the positive parts are zeroed first.
	 * Example: differ (-40, 25) without shortening becomes (-40, 0), so the width grows by 40 and
	 * the height stays; with shortening the height also drops by 25. viewF is passed on to
	 * setDialogPos.
	 */
	public void fitFrameSize(boolean shortenFlag, boolean viewF) {
		Dimension differ = puzzleField.getSizeDifference();
		
		// 縮小しない場合は拡大方向の差分のみ反映
		if (!shortenFlag) {
			if (differ.width > 0) {
				differ.width = 0;
			}
			if (differ.height > 0) {
				differ.height = 0;
			}
		}
		
		setSize(getWidth() - differ.width, getHeight() - differ.height);
		// Re-applies visibility after resizing; setDialogPos then positions the dialogs.
		setVisible(true);
		
		puzzleField.setDialogPos(viewF);
	}
	
	/**
	 * Called by DDGridSizeDialog on every slider or spinner change as a live preview, and again
	 * with the old value on cancel.
	 */
	public void changeSquareSize(int size) {
		puzzleField.setGridSize(size);
		puzzleField.adjustPanelSize();
	}
	
	/**
	 * In editor mode a leading asterisk marks unsaved changes, e.g. a changed file named a.dd
	 * gives "*a.dd - DotToDotPlayer". In player mode the title comes from
	 * outPlayerDialog.infoTitle instead.
	 */
	public void setTitleString() {
		if (editF) {
			if (puzzleField.checkChanged()) {
				setTitle("*" + fileIO.getFileName() + TITLE_STRING);
			} else {
				setTitle(fileIO.getFileName() + TITLE_STRING);
			}
		} else {
			setTitle(outPlayerDialog.infoTitle + TITLE_STRING);
		}
	}
	
	public void showInfoMessage(String message, String title) {
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void showErrorMessage(String message) {
		JOptionPane.showMessageDialog(this, message, "エラー", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void windowOpened(WindowEvent e) {}

	@Override
	public void windowClosing(WindowEvent e) {
		// With DO_NOTHING_ON_CLOSE set in main, this is the path by which closing the window ends
		// the program.
		checkExit();
	}

	@Override
	public void windowClosed(WindowEvent e) {}
	@Override
	public void windowIconified(WindowEvent e) {}
	@Override
	public void windowDeiconified(WindowEvent e) {}
	@Override
	public void windowActivated(WindowEvent e) {}
	@Override
	public void windowDeactivated(WindowEvent e) {}
	
	/**
	 * In editor mode exit happens only when checkChangedData allows it. In player mode there is no
	 * prompt: the line drawing is written out under the same name the constructor reads it from,
	 * and then the program exits whether or not that write succeeded.
	 */
	private void checkExit() {
		if (editF) {
			if (checkChangedData()) {
				System.exit(0);
			}
		} else {
			// 線画イメージを保存
			fileIO.outputDrawImageForPlayer(puzzleField.getDrawImage(), outPlayerDialog.getDrawImageName());
			
			System.exit(0);
		}
	}
	
	/**
	 * Only No lets the caller continue without saving. With Yes the data is saved first, and the
	 * caller continues only if the save went through. Cancel, or closing the prompt, returns false.
	 * When nothing has changed, no dialog is shown.
	 */
	private boolean checkChangedData() {
		if (puzzleField.checkChanged()) {
			int ret = JOptionPane.showConfirmDialog(
				this, "内容が変更されています。\n保存しますか？", "確認", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (ret == JOptionPane.YES_OPTION) {
				fileIO.save(puzzleField, saveDialog);
				// 保存を取り消した・失敗した場合は続行しない
				return !puzzleField.checkChanged();
			} else if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
				return false;
			}
		}

		return true;
	}
	
}
