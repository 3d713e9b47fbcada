/*
 * Builds the modeless control dialog for a puzzle frame and holds the settings that its tab panels
 * write and other code reads: pen and eraser sizes, the draw color, the point options and the
 * selected group. The frame's editF flag picks the tabs: line, point and group tabs when set, or
 * only the line and info tabs when not. Group selection flows through setGroupData, which stores
 * the index, clears the selected dots, refreshes the group panel and rebuilds the number combo box
 * in that order. Every tab change sends keyboard focus back to the puzzle field.
 */
import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DDControlDialog extends JDialog implements ChangeListener{
	static final String TITLE = "操作パネル";
	static final int NO_INDEX = -1;
	/**
	 * In edit mode these mode values equal the tab indices, so stateChanged can map the selected
	 * index straight onto them.
	 */
	static final int M_DRAW = 0;
	static final int M_POINT = 1;
	static final int M_GROUP = 2;
	static final int MPO1_FREE = 0;
	static final int MPO1_NUM_EMPTY = 1;
	static final int MPO1_NUM_ALL = 2;
	static final int MPO2_SIMPLE = 0;
	static final int MPO2_CONTINUE = 1;
	static final int MPO2_SLIDE = 2;
	static final int MPO3_SINGLE = 0;
	static final int MPO3_CONTINUE = 1;
	static final int MPO3_GROUP = 2;
	
	DDFrame frame;
    JTabbedPane tab;
    DDCtrlDrawPanel panelDraw;
    DDCtrlPointPanel panelPoint;
    DDCtrlGroupPanel panelGroup;
    DDCtrlInfoPanel panelInfo;

    int mode;
    //描画パネル用===========================
    //pen
    int mDrawSizePen;
    //eraser
    int mDrawSizeErs;
    //color
    Color mDrawColor;
    //点パネル用==============================
    //点追加の対象とする非選択の点の数字
    int mPointAddTargetIdx;
    /**
     * Chooses what refreshNumberList puts in the point panel's target combo box, as one of the
     * MPO1 values.
     */
    int mPointAddOpt01;
    int mPointAddOpt02;
    int mPointSelectOpt03;
    int mPointMovePix;
    //グループパネル用=======================
    //選択したグループ
    int mGroupSelected;

    public DDControlDialog(DDFrame frm) {
		super(frm,TITLE,false);
		frame = frm;
		panelDraw = new DDCtrlDrawPanel(this);
		panelPoint = new DDCtrlPointPanel(this);
		panelGroup = new DDCtrlGroupPanel(this);
		panelInfo = new DDCtrlInfoPanel(false);
		tab = new JTabbedPane();
		// The tab set is fixed here, so edit mode cannot be toggled later without rebuilding the
		// dialog.
		if(frame.editF){
			tab.add(panelDraw,"線(F2)");
			tab.add(panelPoint,"点(F3)");
			tab.add(panelGroup,"グループ(F4)");
		}else{
			tab.add(panelDraw,"線");
			tab.add(panelInfo,"情報");
		}
		Container cp = getContentPane();
		cp.add(tab);
		tab.setSelectedIndex(0);
		mode = M_DRAW;
		// The listener is attached after the first tab is selected, so the constructor's own
		// selection does not run stateChanged; mode is set directly instead.
		tab.addChangeListener(this);
		pack();
	}

    public void changeTab(int m){
    	tab.setSelectedIndex(m);
    }

    /**
     * Keeps mPointAddTargetIdx as it is, while formatNumberList resets it to the first entry
     * before the point panel reads it.
     */
    public void updateNumberList(){
    	refreshNumberList();
    	panelPoint.setTargetNum();
    }

    public void formatNumberList(){
    	refreshNumberList();
    	mPointAddTargetIdx = 0;
    	panelPoint.setTargetNum();
    }

    private void refreshNumberList(){
    	// The point panel stops listening while the combo box is rebuilt, so clearing and
    	// refilling items does not run its action handler; it listens again once the list is
    	// complete.
    	panelPoint.comboAddTarget.removeActionListener(panelPoint);
    	switch(mPointAddOpt01){
    	case MPO1_FREE:
    		panelPoint.comboAddTarget.removeAllItems();
    		break;
		case MPO1_NUM_EMPTY:
			getSelectedGroup().getEmptyNumberList(panelPoint.comboAddTarget);
			break;
		case MPO1_NUM_ALL:
			getSelectedGroup().getAllNumberList(panelPoint.comboAddTarget);
			break;
    	}
    	panelPoint.comboAddTarget.addActionListener(panelPoint);
    }

    /**
     * Right-button drags erase, so rightF picks the eraser size and otherwise the pen size.
     */
    public int getDrawRadius(boolean rightF){
    	if(!rightF){
    		return DDData.getRadius(mDrawSizePen);
    	}else{
    		return DDData.getRadius(mDrawSizeErs);
    	}
    }

    /**
     * The index must be stored first, because getSelectedDots, formatNumberList and the title all
     * read the selected group through it.
     */
    public void setGroupData(int gNI){
    	mGroupSelected = gNI;
    	getSelectedDots().clear();
    	panelGroup.setGroupData(frame.puzzleField.puzzleData.groups,gNI);
    	formatNumberList();
    	// The title shows the index plus one, so group index 0 appears as group 1.
    	if(frame.editF)
    		setTitle(TITLE + " <グループ "+(mGroupSelected+1)+" >");
    	else
    		setTitle(TITLE);
    }

    public DDGroup getSelectedGroup(){
    	return frame.puzzleField.puzzleData.groups[mGroupSelected];
    }

    public ArrayList<int[]> getSelectedDots(){
    	return frame.puzzleField.puzzleData.dotsSelected;
    }

    public void addGroup(){
    	// The puzzle data returns the index of the group to select, which becomes the new
    	// selection.
    	setGroupData(frame.puzzleField.puzzleData.addGroup());
    }

    public boolean deleteGroup(){
    	// Declining or closing the confirmation returns false and leaves the data untouched.
    	int ret = JOptionPane.showConfirmDialog(frame, "グループを削除すると、所属する点も全て削除されます。\n削除しますか？","確認",JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    	if(ret != JOptionPane.YES_OPTION)return false;
    	setGroupData(frame.puzzleField.puzzleData.deleteGroup(mGroupSelected));
    	return true;
    }

    public void updateGroupIndivisulaMarkNumList(int dMax){
    	// The stored indices are clamped only when the panel reports a change; with dMax 5, a
    	// start index of 7 becomes 4, the last valid entry.
    	if(panelGroup.refreshIndivisualMarkNumList(dMax)){
    		DDGroup gp = getSelectedGroup();
    		if(gp.startMarkNumIdx > dMax-1) gp.startMarkNumIdx = dMax-1;
    		if(gp.endMarkNumIdx > dMax-1) gp.endMarkNumIdx = dMax-1;
    	}
    }

    public void formatGroupIndivisulaMarkNumList(int dMax){
    	panelGroup.refreshIndivisualMarkNumList(dMax);
    }

    public void setInfoData(String aut,String com){
    	// The string "no" means no value and is shown as "-". The comment comes as lines that each
    	// end in "\n", so an empty one is "no\n".
    	if(!aut.equals(DDOutPlayerDialog.NO_STR))panelInfo.setAuther(aut);
    	else panelInfo.setAuther("-");
    	if(!com.equals(DDOutPlayerDialog.NO_STR + "\n"))panelInfo.setComment(com);
    	else panelInfo.setComment("-");
    }

    public void fieldRequestFocus(){
    	frame.puzzleField.requestFocus();
    }

    public void fieldBufRepaint(){
    	frame.puzzleField.bufRepaint();
    }

    public void fieldChangeRepaint(){
    	frame.puzzleField.changeRepaint();
    }

	@Override
	public void stateChanged(ChangeEvent e) {
		Object object = e.getSource();
		if(object == tab){
			// Outside edit mode the index is not mapped, so mode stays M_DRAW even while the info
			// tab is shown.
			if(frame.editF)
			switch(tab.getSelectedIndex()){
			case 0:mode=M_DRAW;break;
			case 1:mode=M_POINT;break;
			case 2:mode=M_GROUP;break;
			}
		}

		fieldRequestFocus();
	}

}
