/*
 * Group settings panel for a DDControlDialog. It lets the user pick, add and delete groups, and
 * edit the selected group's mark size, mark type, number type, colour and individual start and end
 * marks. It can also move the selected points to another group. Parameter edits go straight into
 * the DDGroup from ctrl.getSelectedGroup() and then ask the dialog to repaint, while group-level
 * actions are handed to the dialog. The dialog pushes state back through setGroupData and
 * refreshIndivisualMarkNumList, which detach this listener while they fill the widgets so the
 * filling neither writes back into the group nor repaints.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DDCtrlGroupPanel extends JPanel implements ActionListener {

	DDControlDialog ctrl;
	/**
	 * Items are 1-based group numbers; the selected index is the 0-based group index that is
	 * compared with ctrl.mGroupSelected.
	 */
	JComboBox<Integer> comboGroup = new JComboBox<Integer>(new Integer[]{1});
	JButton buttonAdd = new JButton("追加");
	JButton buttonDelete = new JButton("削除");
	JComboBox<Integer> comboSize = new JComboBox<Integer>(DDGroup.T_SIZE);
	JComboBox<String> comboMarkType = new JComboBox<String>(DDGroup.T_MARK);
	JComboBox<String> comboNumberType = new JComboBox<String>(DDGroup.T_NUM_S);
	/**
	 * Index 0, "-", means no individual mark; index n stands for point index n-1, so the stored
	 * startMarkNumIdx is the combo index minus one, with -1 for none.
	 */
	JComboBox<String> comboStartMarkNumber = new JComboBox<String>(new String[]{"-"});
	JComboBox<String> comboStartMarkType = new JComboBox<String>(DDGroup.T_MARK);
	/**
	 * Same layout as the start list; refreshIndivisualMarkNumList grows or rebuilds both lists
	 * together.
	 */
	JComboBox<String> comboEndMarkNumber = new JComboBox<String>(new String[]{"-"});
	JComboBox<String> comboEndMarkType = new JComboBox<String>(DDGroup.T_MARK);
	/**
	 * Shows the group colour only as its background; it is not editable and holds no text.
	 */
	JTextField fieldColor = new JTextField("",3);
	JButton buttonColor = new JButton("選択");
	/**
	 * Filled by setGroupData with every group number except the selected one.
	 */
	JComboBox<Integer> comboTransfer = new JComboBox<Integer>();
	JButton buttonTransfer = new JButton("異動");

	public DDCtrlGroupPanel(DDControlDialog cD) {

		ctrl = cD;
		fieldColor.setEditable(false);
		// Starts the dialog's shared selection at the first group, matching comboGroup's single
		// initial item.
		ctrl.mGroupSelected = 0;
		//パネル：グループ
		JPanel panelGroup = new JPanel();
		panelGroup.add(new Label("番号："));
		panelGroup.add(comboGroup);
		panelGroup.add(buttonAdd);
		panelGroup.add(buttonDelete);
		//パネル：パラメータ（グループ）
		JPanel panelParamSize = new JPanel();
		panelParamSize.add(new Label("サイズ："));
		panelParamSize.add(comboSize);
		JPanel panelParamMark = new JPanel();
		panelParamMark.add(new Label("マーク種類："));
		panelParamMark.add(comboMarkType);
		JPanel panelParamNumber = new JPanel();
		panelParamNumber.add(new Label("番号種類："));
		panelParamNumber.add(comboNumberType);
		JPanel panelParamColor = new JPanel();
		panelParamColor.add(new Label("色："));
		panelParamColor.add(fieldColor);
		panelParamColor.add(buttonColor);
		JPanel panelParamGeneral = new JPanel();
		panelParamGeneral.setLayout(new GridLayout(4,1));
		panelParamGeneral.add(panelParamSize);
		panelParamGeneral.add(panelParamMark);
		panelParamGeneral.add(panelParamNumber);
		panelParamGeneral.add(panelParamColor);
		//パネル：マーク個別指定
		JPanel panelMarkStart = new JPanel();
		panelMarkStart.add(new Label("開始点"));
		panelMarkStart.add(comboStartMarkNumber);
		panelMarkStart.add(comboStartMarkType);
		JPanel panelMarkEnd = new JPanel();
		panelMarkEnd.add(new Label("終了点"));
		panelMarkEnd.add(comboEndMarkNumber);
		panelMarkEnd.add(comboEndMarkType);
		JPanel panelParamIndividual = new JPanel();
		panelParamIndividual.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"マーク個別指定"));
		panelParamIndividual.setLayout(new GridLayout(2,1));
		panelParamIndividual.add(panelMarkStart);
		panelParamIndividual.add(panelMarkEnd);
		//パネル：パラメータ
		JPanel panelParam = new JPanel();
		panelParam.setLayout(new BorderLayout());
		panelParam.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"グループ設定"));
		panelParam.add(panelParamGeneral, BorderLayout.CENTER);
		panelParam.add(panelParamIndividual, BorderLayout.SOUTH);
		//パネル：グループ間異動
		JPanel panelTransfer = new JPanel();
		panelTransfer.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"選択した点を別グループへ"));
		panelTransfer.add(comboTransfer);
		panelTransfer.add(new Label("へ"));
		panelTransfer.add(buttonTransfer);
		//パネル：最上位
		setLayout(new BorderLayout());
		add(panelGroup, BorderLayout.NORTH);
		add(panelParam, BorderLayout.CENTER);
		add(panelTransfer, BorderLayout.SOUTH);
		//イベント登録
		comboGroup.addActionListener(this);
		buttonAdd.addActionListener(this);
		buttonDelete.addActionListener(this);
		comboSize.addActionListener(this);
		comboMarkType.addActionListener(this);
		comboNumberType.addActionListener(this);
		buttonColor.addActionListener(this);
		comboStartMarkNumber.addActionListener(this);
		comboStartMarkType.addActionListener(this);
		comboEndMarkNumber.addActionListener(this);
		comboEndMarkType.addActionListener(this);
		buttonTransfer.addActionListener(this);

	}
	//========================================================================
	//リスナ
	//========================================================================
	public void actionPerformed(ActionEvent e) {

		int idx;
		Color tmpColor;
		//グループ選択中グループのパラメータを対象にする
		DDGroup grp = ctrl.getSelectedGroup();
		Object object = e.getSource();
		if (object == comboGroup) {
			idx = comboGroup.getSelectedIndex();
			// Skips the switch when the index already matches, which also absorbs events fired
			// when the current group is selected programmatically.
			if (idx != ctrl.mGroupSelected) {
				ctrl.setGroupData(idx);
				//画面再描画
				ctrl.fieldBufRepaint();
			}
		}
		else if (object == buttonAdd) {
			ctrl.addGroup();
			//画面再描画
			ctrl.fieldChangeRepaint();
		}
		else if (object == buttonDelete) {
			// deleteGroup reports whether a group was removed; the field is repainted only in that
			// case.
			if(ctrl.deleteGroup()) {
				//画面再描画
				ctrl.fieldChangeRepaint();
			}
		}
		else if (object == comboSize) {
			idx = comboSize.getSelectedIndex();
			// comboSize lists the T_SIZE values in order, so the selected index maps directly to a
			// size; nothing is repainted unless the size really changes.
			if (DDGroup.T_SIZE[idx] != grp.markSize) {
				grp.markSize = DDGroup.T_SIZE[idx];
				//画面再描画
				ctrl.fieldChangeRepaint();
			}
		}
		else if (object == comboMarkType) {
			idx = comboMarkType.getSelectedIndex();
			if (idx != grp.typeMark) {
				grp.typeMark = idx;
				//画面再描画
				ctrl.fieldChangeRepaint();
			}
		}
		else if (object == comboNumberType) {
			idx = comboNumberType.getSelectedIndex();
			if (idx != grp.typeNum) {
				grp.typeNum = idx;
				// Runs before the repaint so the number lists built from the group follow the new
				// number type.
				ctrl.updateNumberList();
				//画面再描画
				ctrl.fieldChangeRepaint();
			}
		}
		else if (object == buttonColor) {
			//カラー選択
			tmpColor = JColorChooser.showDialog(this,"描画色を選択",fieldColor.getBackground());
			// showDialog returns null on cancel, which leaves the colour and the swatch unchanged.
			if (tmpColor != null && tmpColor != ctrl.getSelectedGroup().markColor) {
				//色表示
				fieldColor.setBackground(tmpColor);
				//パラメータに格納
				ctrl.getSelectedGroup().markColor = tmpColor;
				//画面再描画
				ctrl.fieldChangeRepaint();
			}
		}
		else if (object == comboStartMarkNumber) {
			// Removes the "-" offset: choosing "3" at index 3 stores 2, and choosing "-" stores
			// -1.
			idx = comboStartMarkNumber.getSelectedIndex() - 1;
			if (idx != grp.startMarkNumIdx) {
				grp.startMarkNumIdx = idx;
				//画面再描画
				ctrl.fieldChangeRepaint();
			}

		}
		else if (object == comboStartMarkType) {
			idx = comboStartMarkType.getSelectedIndex();
			if (idx != grp.startMarkType) {
				grp.startMarkType = idx;
				//画面再描画
				ctrl.fieldChangeRepaint();
			}
		}
		else if (object == comboEndMarkNumber) {
			idx = comboEndMarkNumber.getSelectedIndex() - 1;
			if (idx != grp.endMarkNumIdx) {
				grp.endMarkNumIdx = idx;
				//画面再描画
				ctrl.fieldChangeRepaint();
			}
		}
		else if (object == comboEndMarkType) {
			idx = comboEndMarkType.getSelectedIndex();
			if (idx != grp.endMarkType) {
				grp.endMarkType = idx;
				//画面再描画
				ctrl.fieldChangeRepaint();
			}
		}
		else if (object == buttonTransfer) {
			// A transfer needs at least one selected point; numS is reused afterwards to reselect
			// that many moved points.
			int numS = ctrl.getSelectedDots().size();
			if (numS <= 0) {
				//エラーメッセージ
				ctrl.frame.showErrorMessage("点が選択されていません");
			}
			else {
				// comboTransfer items are 1-based group numbers, so item 3 targets group index 2.
				// The order matters: the points are transferred first, and then comboGroup is set
				// to the target, whose handler switches the dialog through ctrl.setGroupData. Only
				// after that are the numS moved points reselected.
				int targetGNI = ((Integer)comboTransfer.getSelectedItem()).intValue() -1;
				//グループ間異動
				ctrl.frame.puzzleField.puzzleData.transferSelectedDots(targetGNI,ctrl);
				//グループ選択
				comboGroup.setSelectedIndex(targetGNI);
				//異動した点を再び選択中にする
				ctrl.frame.puzzleField.puzzleData.reselectTransferedDots(targetGNI,numS);
				//画面再描画
				ctrl.fieldChangeRepaint();
			}
		}
		
		//フィールドにフォーカス戻す
		ctrl.fieldRequestFocus();
		
	}
	//========================================================================
	//グループ一覧と選択中グループをパネル表示に反映する
	//========================================================================
	public void setGroupData(DDGroup[] grps, int gNI) {

		// Detaching comboGroup's listener keeps the rebuild and selection below from re-entering
		// the group-switch handler.
		comboGroup.removeActionListener(this);
		//グループ選択・異動先グループ選択コンボボックス
		comboGroup.removeAllItems();
		comboTransfer.removeAllItems();
		for (int g=0; g<grps.length; g++) {
			comboGroup.addItem(g+1);
			comboTransfer.addItem(g+1);
		}
		// gNI must be a valid index into grps, otherwise both this call and grps[gNI] throw; an
		// empty grps array always fails here.
		comboGroup.setSelectedIndex(gNI);
		// removeItem matches by value, so the Integer gNI + 1 removes the current group's own
		// number; for example, gNI 1 removes item 2.
		comboTransfer.removeItem(gNI + 1);
		comboGroup.addActionListener(this);
		// With only one group there is nothing to delete and no other group to transfer to, so
		// both buttons are disabled.
		if (grps.length <= 1) {
			buttonDelete.setEnabled(false);
			buttonTransfer.setEnabled(false);
		}
		else {
			buttonDelete.setEnabled(true);
			buttonTransfer.setEnabled(true);
		}
		//グループのパラメータ
		setGroupParam(grps[gNI]);

	}
	//========================================================================
	//グループのパラメータをパネル表示に反映する
	//========================================================================
	private void setGroupParam(DDGroup grp) {

		//パラメータサブパネル
		comboSize.removeActionListener(this);
		// Every parameter widget is detached while it is set from grp, so these programmatic
		// selections do not write values back into the group or trigger repaints.
		comboMarkType.removeActionListener(this);
		comboNumberType.removeActionListener(this);
		fieldColor.removeActionListener(this);
		comboStartMarkNumber.removeActionListener(this);
		comboStartMarkType.removeActionListener(this);
		comboEndMarkNumber.removeActionListener(this);
		comboEndMarkType.removeActionListener(this);
		// Assumes T_SIZE runs in steps of one from T_SIZE[0]; for example, if it starts at 5, a
		// markSize of 7 selects index 2.
		comboSize.setSelectedIndex(grp.markSize - DDGroup.T_SIZE[0]);
		comboMarkType.setSelectedIndex(grp.typeMark);
		comboNumberType.setSelectedIndex(grp.typeNum);
		fieldColor.setBackground(grp.markColor);
		// A stored -1, meaning no mark, maps back to index 0, "-"; the stored index must fit the
		// current list length.
		comboStartMarkNumber.setSelectedIndex(grp.startMarkNumIdx + 1);
		comboStartMarkType.setSelectedIndex(grp.startMarkType);
		comboEndMarkNumber.setSelectedIndex(grp.endMarkNumIdx + 1);
		comboEndMarkType.setSelectedIndex(grp.endMarkType);
		comboSize.addActionListener(this);
		comboMarkType.addActionListener(this);
		comboNumberType.addActionListener(this);
		fieldColor.addActionListener(this);
		comboStartMarkNumber.addActionListener(this);
		comboStartMarkType.addActionListener(this);
		comboEndMarkNumber.addActionListener(this);
		comboEndMarkType.addActionListener(this);

	}
	//========================================================================
	//マーク個別指定の点番号リストを点総数に合わせて更新する
	// 返り値：点番号の最大値を超えるindexがセットされていた場合、trueを返す
	//========================================================================
	public boolean refreshIndivisualMarkNumList(int dMax) {

		//選択中のindex
		int tmpSIdx, tmpEIdx;
		// Becomes true only when a previous selection no longer fits a shortened list.
		boolean ret = false;

		// Detached so that adding, clearing and reselecting items cannot change the group's mark
		// indexes through the handler.
		comboStartMarkNumber.removeActionListener(this);
		comboEndMarkNumber.removeActionListener(this);
		//点総数のリストを作成する
		if (dMax >= comboStartMarkNumber.getItemCount() -1) {
			//リスト拡張のみの場合
			for (int d = comboStartMarkNumber.getItemCount() -1; d < dMax; d++) {
				// Extension only appends the numbers after the current last one: with
				// "-","1","2","3" and dMax 5, "4" and "5" are added. The start list's count is
				// used for both lists.
				comboStartMarkNumber.addItem(String.valueOf(d + 1));
				comboEndMarkNumber.addItem(String.valueOf(d + 1));
			}
		}
		else {
			//リストリセットする場合
			tmpSIdx = comboStartMarkNumber.getSelectedIndex() - 1;
			tmpEIdx = comboEndMarkNumber.getSelectedIndex() - 1;
			//一度リセット
			comboStartMarkNumber.removeAllItems();
			comboEndMarkNumber.removeAllItems();
			comboStartMarkNumber.addItem("-");
			comboEndMarkNumber.addItem("-");
			for (int d=0; d<dMax; d++) {
				comboStartMarkNumber.addItem(String.valueOf(d + 1));
				comboEndMarkNumber.addItem(String.valueOf(d + 1));
			}
			//index範囲を超える場合は、最大にする
			if (tmpSIdx + 1 > dMax) {
				// Clamps to the last number: a previous "7" with dMax 5 becomes "5" and the method
				// reports true. The group's stored indexes are not changed here.
				comboStartMarkNumber.setSelectedIndex(dMax);
				ret = true;
			}
			else {
				comboStartMarkNumber.setSelectedIndex(tmpSIdx + 1);
			}
			if (tmpEIdx + 1 > dMax) {
				comboEndMarkNumber.setSelectedIndex(dMax);
				ret = true;
			}
			else {
				comboEndMarkNumber.setSelectedIndex(tmpEIdx + 1);
			}
		}
		comboStartMarkNumber.addActionListener(this);
		comboEndMarkNumber.addActionListener(this);

		// True tells the caller that at least one of the two selections was clamped.
		return ret;
		
	}
	
}
