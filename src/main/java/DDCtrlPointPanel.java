/*
 * Point-editing options panel for a DDControlDialog that lists the mouse and key gestures and
 * offers combo boxes for how points are added, selected and moved. The panel keeps no editing
 * state of its own: each combo writes its choice into a field on ctrl (mPointAddTargetIdx,
 * mPointAddOpt01, mPointAddOpt02, mPointSelectOpt03, mPointMovePix). Every handled event ends by
 * handing focus back to the field, except when the target list is empty. setTargetNum re-picks the
 * target number once the target list has been refilled.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class DDCtrlPointPanel extends JPanel implements ActionListener {

	DDControlDialog ctrl;
	/**
	 * Holds target numbers as strings that DDGroup.convertListStringToIndex turns into indexes; it
	 * is emptied and disabled when points are added without a number.
	 */
	JComboBox<String> comboAddTarget = new JComboBox<String>(new String[]{"999-あ"});
	/**
	 * The index is stored directly in ctrl.mPointAddOpt01 and compared with MPO1_FREE,
	 * MPO1_NUM_EMPTY and MPO1_NUM_ALL, so the item order must match those constants.
	 */
	JComboBox<String> comboAddOpt01 = new JComboBox<String>(new String[]{
		"番号なし"
		,"未使用の番号"
		,"全ての番号"
	});
	JComboBox<String> comboAddOpt02 = new JComboBox<String>(new String[]{
		"単純に処理"
		,"連続した番号も付けなおす"
		,"番号をずらして連続を保持"
	});
	JComboBox<String> comboSelectOpt03 = new JComboBox<String>(new String[]{
		"単独"
		,"連続した番号"
		,"同じグループ"
	});
	/**
	 * The move step is stored by value in ctrl.mPointMovePix, not by index.
	 */
	JComboBox<Integer> comboMoveOpt01 = new JComboBox<Integer>(new Integer[]{1,2,3,4,5,10,20,30,50,100});

	public DDCtrlPointPanel(DDControlDialog cD) {

		ctrl = cD;
		//パネル：追加情報
		JPanel panelAddInfo = new JPanel();
		panelAddInfo.setLayout(new BorderLayout());
		panelAddInfo.add(new Label("＜追加・変更＞：左click"), BorderLayout.NORTH);
		panelAddInfo.add(new Label("＜削除＞：右click、または、control+左click"), BorderLayout.CENTER);
		//追加処理サブパネル（番号/１行目）
		JPanel panelAddOpt01 = new JPanel();
		panelAddOpt01.add(new Label("番号："));
		panelAddOpt01.add(comboAddTarget);
		panelAddOpt01.add(comboAddOpt01);
		//追加処理サブパネル（処理/２行目）
		JPanel panelAddOpt02 = new JPanel();
		panelAddOpt02.add(comboAddOpt02);
		//パネル：追加オプション
		JPanel panelAddOpt = new JPanel();
		panelAddOpt.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"＜追加・変更・削除＞オプション"));
		panelAddOpt.setLayout(new GridLayout(2,1));
		panelAddOpt.add(panelAddOpt01);
		panelAddOpt.add(panelAddOpt02);
		//パネル：追加機能（合成）
		JPanel panelAdd = new JPanel();
		panelAdd.setLayout(new BorderLayout());
		panelAdd.add(panelAddInfo, BorderLayout.NORTH);
		panelAdd.add(panelAddOpt, BorderLayout.CENTER);
		
		//パネル：選択情報
		JPanel panelSelectInfo = new JPanel();
		panelSelectInfo.setLayout(new BorderLayout());
		panelSelectInfo.add(new Label("＜選択＞：shift+左click"), BorderLayout.NORTH);
		panelSelectInfo.add(new Label("＜解除＞：shift+右click"), BorderLayout.CENTER);
		//パネル：選択オプション
		JPanel panelSelectOpt = new JPanel();
		panelSelectOpt.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"＜選択＞オプション"));
		panelSelectOpt.add(comboSelectOpt03);
		//パネル：選択機能（合成）
		JPanel panelSelect = new JPanel();
		panelSelect.setLayout(new BorderLayout());
		panelSelect.add(panelSelectInfo, BorderLayout.NORTH);
		panelSelect.add(panelSelectOpt, BorderLayout.CENTER);

		//パネル：移動情報
		JPanel panelMoveInfo = new JPanel();
		panelMoveInfo.setLayout(new BorderLayout());
		panelMoveInfo.add(new Label("＜移動＞：drag、または、矢印key"), BorderLayout.NORTH);
		//パネル：移動オプション
		JPanel panelMoveOpt = new JPanel();
		panelMoveOpt.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"＜移動＞オプション"));
		panelMoveOpt.add(new Label("一回の移動量："));
		panelMoveOpt.add(comboMoveOpt01);
		//パネル：移動機能（合成）
		JPanel panelMove = new JPanel();
		panelMove.setLayout(new BorderLayout());
		panelMove.add(panelMoveInfo, BorderLayout.NORTH);
		panelMove.add(panelMoveOpt, BorderLayout.CENTER);

		//パネル：最上位
		setLayout(new BorderLayout());
		add(panelAdd, BorderLayout.NORTH);
		add(panelSelect, BorderLayout.CENTER);
		add(panelMove, BorderLayout.SOUTH);

		//初期値
		comboAddOpt01.setSelectedIndex(DDControlDialog.MPO1_NUM_EMPTY);
		// Listeners are attached only after these defaults are set, so the handler does not run
		// for them and the matching ctrl fields are set by hand. The 10 written below must stay
		// equal to the selected item.
		ctrl.mPointAddOpt01 = comboAddOpt01.getSelectedIndex();
		comboMoveOpt01.setSelectedItem(10);
		ctrl.mPointMovePix = 10;

		comboAddTarget.addActionListener(this);
		comboAddOpt01.addActionListener(this);
		comboAddOpt02.addActionListener(this);
		comboSelectOpt03.addActionListener(this);
		comboMoveOpt01.addActionListener(this);

	}
	// ========================================================================
	// リスナ
	// ========================================================================
	public void actionPerformed(ActionEvent e) {

		Object object = e.getSource();
		if (object == comboAddTarget) {
			// removeAllItems in the MPO1_FREE branch can fire this handler with nothing selected.
			// Returning early avoids converting a null item, and it also skips the focus request.
			if (comboAddTarget.getItemCount() == 0) {
				return;
			}
			ctrl.mPointAddTargetIdx = DDGroup.convertListStringToIndex((String)comboAddTarget.getSelectedItem());
		}
		else if (object == comboAddOpt01) {
			ctrl.mPointAddOpt01 = comboAddOpt01.getSelectedIndex();
			switch (ctrl.mPointAddOpt01) {
			case DDControlDialog.MPO1_FREE:
				//番号なし
				comboAddTarget.setEnabled(false);
				comboAddTarget.removeAllItems();
				// NO_INDEX means points are added without a number.
				ctrl.mPointAddTargetIdx = DDControlDialog.NO_INDEX;
				break;
			case DDControlDialog.MPO1_NUM_EMPTY:
				//未使用の番号
				comboAddTarget.setEnabled(true);
				// Refills comboAddTarget from the selected group, then setTargetNum chooses an
				// entry.
				//選択リストの番号が現在値以上の最も小さい番号を選択状態にする
				ctrl.updateNumberList();
				break;
			// Handles the widget the same way as MPO1_NUM_EMPTY; only the value stored in
			// mPointAddOpt01 differs.
			case DDControlDialog.MPO1_NUM_ALL:
				//全ての番号
				comboAddTarget.setEnabled(true);
				//選択リストの番号が現在値以上の最も小さい番号を選択状態にする
				ctrl.updateNumberList();
				break;
			}
		}
		else if (object == comboAddOpt02) {
			ctrl.mPointAddOpt02 = comboAddOpt02.getSelectedIndex();
		}
		else if (object == comboSelectOpt03) {
			ctrl.mPointSelectOpt03 = comboSelectOpt03.getSelectedIndex();
		}
		else if (object == comboMoveOpt01) {
			ctrl.mPointMovePix = ((Integer)comboMoveOpt01.getSelectedItem()).intValue();
		}

		//フォーカス戻す
		ctrl.fieldRequestFocus();

	}
	//========================================================================
	//選択番号リストから現在値以上の最小の番号を選択状態にする
	//========================================================================
	public void setTargetNum() {

		// Set when a qualifying entry is found; otherwise the first entry is the fallback.
		boolean setF = false;
		//選択number設定
		if (comboAddTarget.getItemCount() > 0) {
			//選択リストの番号が現在値以上の最も小さい番号を選択状態にする
			for (int t=0; t<comboAddTarget.getItemCount(); t++) {
				// Takes the first entry whose index is at least the current target, which is the
				// smallest such entry only if the list is ascending. For example, with entries
				// converting to 0, 2, 4 and a target of 3, the third entry is chosen and the
				// target becomes 4.
				int targetNI = DDGroup.convertListStringToIndex(comboAddTarget.getItemAt(t));
				if (targetNI >= ctrl.mPointAddTargetIdx) {
					// setSelectedIndex also fires this panel's handler, which stores the same
					// converted index in mPointAddTargetIdx.
					comboAddTarget.setSelectedIndex(t);
					ctrl.mPointAddTargetIdx = targetNI;
					setF = true;
					break;
				}
			}
			if (!setF) {
				// Wraps round when every entry is below the target: with 0, 2, 4 and a target of
				// 5, the first entry and index 0 are chosen.
				comboAddTarget.setSelectedIndex(0);
				ctrl.mPointAddTargetIdx = DDGroup.convertListStringToIndex(comboAddTarget.getItemAt(0));
			}
		}
		else {
			// An empty list, as in the MPO1_FREE mode, leaves no target, so NO_INDEX is stored.
			ctrl.mPointAddTargetIdx = DDControlDialog.NO_INDEX;
		}

	}

}
