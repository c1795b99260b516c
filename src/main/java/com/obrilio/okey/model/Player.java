/*
 * Keeps one seat's hand of stone models and moves stones between that hand and the board sections
 * held by BaseOkeyGame. The constructor derives this seat's own, drop and take section positions
 * from its turn number. A computer seat runs preTakeStone() and then preDropStone(), asking
 * GroupStonesAI which pile to take from and which stone to drop, and hands the move to
 * postTakeStone/postDropStone. A human seat uses the overloads that take a StoneView. Stones are
 * matched on six fields rather than by object identity, and the points, group count and delay are
 * counters that can be changed between these calls.
 */
package com.obrilio.okey.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.obrilio.okey.OkeyApplication;
import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.components.BaseStoneView;
import com.obrilio.okey.components.StoneView;
import com.obrilio.okey.gameplay.CompareUtils;
import com.obrilio.okey.gameplay.GroupStonesAI;
import com.obrilio.okey.gameplay.GroupUtils;
import com.obrilio.okey.gameplay.OpenStonesAI;
import com.obrilio.okey.gameplay.ProcessStonesAI;
import com.obrilio.okey.gameplay.ProcessStonesUtils;
import com.obrilio.okey.okey.OkeyGame;
import com.obrilio.okey.utils.PreferencesUtils;
import com.obrilio.okey.utils.ProfileInfoSharedPreferences;

import java.util.ArrayList;
import java.util.Random;

public class Player {

    /**
     * Values for openStonesStatus. A new player starts at NOT_OPENED_STONES, and the status is
     * passed to GroupStonesAI.shouldTakeDroppedStone when the computer decides whether to take a
     * dropped stone.
     */
    public static final int NOT_OPENED_STONES = 0;
    public static final int STRAIGHT_OPENED_STONES = 1;
    public static final int TWIN_OPENED_STONES = 2;
    /**
     * Return codes of getSuitableTakeStoneForCompetitors that preTakeStone() switches on to choose
     * the pile to take from.
     */
    private static final int DROPPED_SECTION_SELECTED = 0;
    private static final int REVERSED_SECTION_SELECTED = 1;
    /**
     * The hand. After setStonesToSectionForCompetitors this is the same list object as the
     * competitor section's stones, because Section.setStones keeps the reference, so adding or
     * removing here also changes that section. setStones and removeStones replace the list and end
     * that sharing.
     */
    private ArrayList<StoneModel> stones = new ArrayList<>();
    private int turn;
    private Section playerSection;
    private Context context;
    private boolean isStonesChanged = false;
    private BaseOkeyGame baseOkeyGame;
    private String name;
    private Undo undo;
    private boolean firstShootFinish;
    private StoneModel indicatorStone;
    private int openStonesStatus;
    private boolean needOpenStones;
    private StoneModel lastStoneModel;

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    /**
     * The computer take step resets this to 2 * HANDLER_LONG_DELAY, addDelay adds to it, and the
     * value is passed to postTakeStone.
     */
    private float delay;

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public void addGroupCount(int count) {
        this.groupCount += count;
    }

    /**
     * Counts computer take steps only; preTakeStone() increments it first and compares it against
     * the opening thresholds.
     */
    private int round;
    private int groupCount = 0;
    /**
     * These are positions in baseOkeyGame.getSections(), not Section ids.
     */
    private int playerDropSectionIndex;
    private int playerTakeSectionIndex;

    public int getPlayerPoint() {
        return playerPoint;
    }

    public void setPlayerPoint(int playerPoint) {
        this.playerPoint = playerPoint;
    }

    private int playerPoint;

    public Player(Context context, BaseOkeyGame baseOkeyGame, int turn, String name) {
        this.baseOkeyGame = baseOkeyGame;
        this.turn = turn;
        this.context = context;
        this.name = name;
        this.undo = null;
        this.firstShootFinish = false;
        this.openStonesStatus = Player.NOT_OPENED_STONES;
        this.needOpenStones = false;
        this.lastStoneModel = null;
        this.round = 0;
        this.playerPoint = 0;
        // Positions are derived from turn: turn 0 gives own 5, drop 3, take 2; turn 1 gives 6, 4,
        // 3; turn 3 gives own 8, drop 2 (the special case, since turn + 3 would be 6) and take 5.
        this.playerSection = baseOkeyGame.getSections().get(turn + 5);
        if (turn != 3) {
            this.playerDropSectionIndex = turn + 3;
        } else {
            this.playerDropSectionIndex = turn - 1;
        }
        this.playerTakeSectionIndex = turn + 2;

        this.isStonesChanged = false;

        this.delay = 0;
    }

    /**
     * Compares the stone only with the first stone of each section in the processed straight and
     * twin groups, returning true on the first match from CompareUtils.isSameStone. Null or empty
     * sections are skipped.
     */
    public static boolean checkIsJokerInProcessedGroups(StoneModel stoneModel, BaseOkeyGame baseOkeyGame, int count) {
        for (int i = 0; i < baseOkeyGame.getProcessedStraightSections().size(); i++) {
            ArrayList<Section> tempSections = baseOkeyGame.getProcessedStraightSections().get(i).sections;
            for (int j = 0; j < tempSections.size(); j++) {
                Section section = tempSections.get(j);
                if (section != null && section.getStones().size() > 0) {
                    StoneModel firstStone = section.getStones().get(0);
                    if (firstStone != null) {
                        if (CompareUtils.isSameStone(stoneModel, firstStone))
                            return true;
                    }
                }
            }
        }
        for (int i = 0; i < baseOkeyGame.getProcessedTwinSections().size(); i++) {
            ArrayList<Section> tempSections = baseOkeyGame.getProcessedTwinSections().get(i).sections;
            for (int j = 0; j < tempSections.size(); j++) {
                Section section = tempSections.get(j);
                if (section != null && section.getStones().size() > 0) {
                    StoneModel firstStone = section.getStones().get(0);
                    if (firstStone != null) {
                        if (CompareUtils.isSameStone(stoneModel, firstStone))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Searches every board section except the one with the same index as excludeSection. If no
     * stone matches there, it falls back to the processed-group search, so a match in either place
     * gives true.
     */
    private static boolean checkIsJokerInSections(Section excludeSection, StoneModel stoneModel,
                                                  BaseOkeyGame baseOkeyGame) {
        for (int i = 0; i < baseOkeyGame.getSections().size(); i++) {
            Section tempSection = baseOkeyGame.getSections().get(i);
            if (excludeSection.getIndex() != tempSection.getIndex()) {
                for (int j = 0; j < tempSection.getStones().size(); j++) {
                    StoneModel sectionStoneModel = tempSection.getStones().get(j);
                    if (sectionStoneModel != null) {
                        if (CompareUtils.isSameStone(stoneModel, sectionStoneModel))
                            return true;
                    }
                }
            }
        }
        return checkIsJokerInProcessedGroups(stoneModel, baseOkeyGame, 1);
    }

    private void checkJokers() {
        for (int i = 0; i < stones.size(); i++) {
            StoneModel tempStoneModel = stones.get(i);
            if (tempStoneModel.isJoker) {
                checkIsJokerInSections(playerSection, tempStoneModel, baseOkeyGame);
            }

        }
    }

    public void addPlayerPoint(int point) {
        this.playerPoint += point;
    }

    /**
     * Identity indexes; for 3 stones this gives [0, 1, 2], so the stones fill the first three own
     * slots in hand order.
     */
    private ArrayList<Integer> getNotSortedStoneIndexes() {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < stones.size(); i++) {
            indexes.add(i);
        }
        return indexes;
    }

    /**
     * Side effect: replaces the hand with the grouped order before returning the slot indexes, so
     * the i-th returned index belongs to stones.get(i).
     */
    private ArrayList<Integer> getSortedStoneIndexes(boolean isTwin) {
        ArrayList<Group> groups;
        if (!isTwin) {
            groups = GroupStonesAI.getStraightGroups(stones, false, 4);
        } else {
            groups = GroupStonesAI.getTwinGroups(stones, false, 4);
        }
        setStones(GroupUtils.getGroupStones(groups));
        return GroupStonesAI.generateIndexes(groups);
    }

    public void addDelay(float delay) {
        this.delay += delay;
    }

    /**
     * Gathers every stone visible in the dropped piles (list positions 2, 3, 4 and 5) so the AI
     * can weigh what opponents discarded. indexOf returns -1 if the chosen stone is not in the
     * hand, and preDropStone() checks for that.
     */
    private int getSuitableDropStoneForCompetitors() {
        ArrayList<StoneModel> droppedCompetitorStones = new ArrayList<>();
        droppedCompetitorStones.addAll(baseOkeyGame.getSections().get(Section.DROPPED_ENABLE_SECTION_ID).getStones());
        for (int i = 0; i < 3; i++) {
            Section section = baseOkeyGame.getSections().get(i + Section.DROPPED_DISABLE_SECTION_START_ID);
            droppedCompetitorStones.addAll(section.getStones());
        }
        StoneModel stoneModel =
                GroupStonesAI.getBestChooseForDrop(this, stones, droppedCompetitorStones,
                        baseOkeyGame.getProcessedStraightSections(),
                        baseOkeyGame.getProcessedTwinSections());
        return stones.indexOf(stoneModel);
    }

    private int getSuitableTakeStoneForCompetitors(boolean isOpened) {
        Section section = baseOkeyGame.getSections().get(playerTakeSectionIndex);
        ArrayList<StoneModel> pileStones = section.getStones();
        // The dropped pile is only chosen when the seat may open this round and the AI wants its
        // top (last) stone. An empty or missing pile always falls back to the reversed pile.
        if (pileStones != null && pileStones.size() != 0) {
            StoneModel stoneModel = pileStones.get(pileStones.size() - 1);
            boolean shouldTakeStone = shouldTakeDroppedStone(stoneModel);
            if (shouldTakeStone && isOpened) {
                return DROPPED_SECTION_SELECTED;
            } else {
                return REVERSED_SECTION_SELECTED;
            }
        }
        return REVERSED_SECTION_SELECTED;
    }

    private boolean shouldTakeDroppedStone(StoneModel stoneModelInSection) {
        ArrayList<StoneModel> stoneModelsInHand = new ArrayList<>();
        // A fresh list holding the same stone objects, so changes to the list made inside the AI
        // call do not reach the hand.
        stoneModelsInHand.addAll(stones);
        return GroupStonesAI.shouldTakeDroppedStone(turn,
                        baseOkeyGame, stoneModelsInHand,
                        stoneModelInSection, openStonesStatus);
    }

    /**
     * A stone equal on number, color, row, secondRow, isFakeJoker and isJoker to one already held
     * is silently ignored, so taking the same stone twice cannot grow the hand.
     */
    public void addStone(StoneModel stoneModel) {
        boolean isDuplicated = false;
        for (int i = 0; i < stones.size(); i++) {
            StoneModel stoneModelInList = stones.get(i);
            if (stoneModelInList.number == stoneModel.number && stoneModelInList.color ==
                    stoneModel.color &&
                    stoneModelInList.row == stoneModel.row && stoneModelInList.secondRow == stoneModel.secondRow &&
                    stoneModelInList.isFakeJoker == stoneModel.isFakeJoker &&
                    stoneModelInList.isJoker == stoneModel.isJoker) {
                isDuplicated = true;
            }
        }
        if (!isDuplicated) {
            stones.add(stoneModel);
        }
    }

    /**
     * Places the hand into the own slots and creates one StoneView per placed stone. Sorting first
     * when auto-sort is on also reorders the hand itself.
     */
    public void addStonesToScreen(boolean inActionForEndScene) {
        ArrayList<Integer> indexes;
        if (PreferencesUtils.getPreferredAutoSort(context)) {
            indexes = getSortedStoneIndexes(false);
        } else {
            indexes = getNotSortedStoneIndexes();
        }
        int myCount = 0;

        // Walks the slots once and only compares against the head of indexes, so the indexes must
        // be ascending and below OWN_SECTION_COUNT. For example, [0, 1, 3] puts stones 0, 1 and 2
        // into slots at positions 9, 10 and 12; an index that is out of order stops all later
        // placements.
        for (int i = 0; i < Section.OWN_SECTION_COUNT; i++) {
            if (indexes.size() <= 0) {
                continue;
            }
            if (i == indexes.get(0)) {
                indexes.remove(0);
                Section section = baseOkeyGame.getSections().get(i + Section.OWN_SECTION_START_ID);
                section.addStone(stones.get(myCount));
                StoneView stoneView = new StoneView(context, baseOkeyGame,
                        stones.get(myCount),
                        myCount, section,
                        null, turn,
                        0, inActionForEndScene);
                // Appending at the current child count puts each new view above the ones already
                // added.
                baseOkeyGame.getStonesFL().addView(stoneView, baseOkeyGame.getStonesFL().getChildCount());
                myCount++;
            }
        }

        ArrayList<Section> sections = baseOkeyGame.getSections();
        ArrayList<Group> groups = GroupStonesAI.getMyGroups(sections, false);
        // The cast requires baseOkeyGame to be an OkeyGame; the summed group value of the own
        // slots is handed over for display.
        int total = GroupStonesAI.getTotalValueOfGroups(groups);
        ((OkeyGame) baseOkeyGame).generateTotalValue(total);

        // The tip is shown at most once per profile. It appears only if the hand holds a joker,
        // and the flag is written only when the delayed runnable actually runs, 3000 ms later.
        if (!ProfileInfoSharedPreferences.isOkeyTipsShown(context)) {
            boolean hasJoker = false;
            for (int i = 0; i < stones.size(); i++) {
                StoneModel stoneModel = stones.get(i);
                if (stoneModel.isJoker) {
                    hasJoker = true;
                    break;
                }
            }
            if (hasJoker) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProfileInfoSharedPreferences.setIsOkeyTipsShown(context, true);
                        BaseGameActivity.showToast(context,
                                "Çift tıklayarak, okeyi ters çevirebilirsiniz!",
                                2);
                    }
                }, 3000);
            }
        }
    }

    public String getName() {
        return name;
    }

    public int getOpenStonesStatus() {
        return openStonesStatus;
    }

    public void setOpenStonesStatus(int openStonesStatus) {
        this.openStonesStatus = openStonesStatus;
    }

    public boolean isFirstShootFinish() {
        return firstShootFinish;
    }

    public void setFirstShootFinish(boolean firstShootFinish) {
        this.firstShootFinish = firstShootFinish;
    }

    public StoneModel getLastStoneModel() {
        return lastStoneModel;
    }

    public void setLastStoneModel(StoneModel stoneModel) {
        this.lastStoneModel = stoneModel;
    }

    public void setIndicatorStone(StoneModel indicatorStone) {
        this.indicatorStone = indicatorStone;
    }

    public void preDropStone() {
        // Computer drop. The stone leaves both the hand and the seat's section before checkJokers
        // and postDropStone run. The target section is passed along rather than added to here, and
        // an invalid index only logs.
        int selectedIndex = getSuitableDropStoneForCompetitors();
        OkeyApplication.infoLog("TAŞ ATMA", "index=" + selectedIndex);
        if (stones.size() > selectedIndex && selectedIndex >= 0) {
            StoneModel stoneModel = stones.get(selectedIndex);

            Section section = baseOkeyGame.getSections().get(playerDropSectionIndex);
            removeStone(stoneModel);
            playerSection.removeStone(stoneModel);
            checkJokers();
            baseOkeyGame.postDropStone(stoneModel, section, playerSection, playerDropSectionIndex, turn);
        } else {
            OkeyApplication.infoLog("TAŞ ATMA",
                    "bi yerde hata var olmaması gereken durum, index yanlıs selectedIndex=" +
                            selectedIndex);
        }
    }

    public void preTakeStone() {
        // Overwrites any delay left from an earlier turn, so each take starts from the same base.
        this.delay = 2 * BaseOkeyGame.HANDLER_LONG_DELAY;

        round++;
        // Rounds before this seat may open: 2 normally, 1 when the Katlamalı preference is on.
        int openRoundCount = 2;
        boolean isKatlamalı = PreferencesUtils.getPreferredKatlamalı(context);
        if (isKatlamalı) {
            openRoundCount = 1;
        }
        Random random = new Random();
        int number = random.nextInt(2);

        boolean isOpened = false;
        // With openRoundCount 2, round 3 opens only when number is 0, and from round 4 both
        // branches of the random choice open. With openRoundCount 1, round 2 is a coin flip and
        // round 3 always opens.
        if (round >= 3 + openRoundCount || (number == 0 && round >= 1 + openRoundCount) || (number == 1 && round >=
                1 +
                        openRoundCount + 1)) {
            isOpened = true;
        }


        Section prevTurnSection = null;
        int selectedSection = getSuitableTakeStoneForCompetitors(isOpened);

        // getSuitableTakeStoneForCompetitors only returns these two codes, so prevTurnSection is
        // always set here.
        switch (selectedSection) {
            case DROPPED_SECTION_SELECTED:
                prevTurnSection = baseOkeyGame.getSections().get(playerTakeSectionIndex);
                break;
            case REVERSED_SECTION_SELECTED:
                prevTurnSection = baseOkeyGame.getSections().get(Section.REVERSE_SECTION_ID);
                break;
        }
        ArrayList<StoneModel> pileStones = prevTurnSection.getStones();
        if (pileStones != null && pileStones.size() != 0) {
            StoneModel gottenStoneModel = null;
            // The reversed pile is drawn from the front (index 0), while a dropped pile is taken
            // from its end, its most recently dropped stone.
            if (prevTurnSection.getType() == Section.REVERSE_SECTION_TYPE) {
                gottenStoneModel = pileStones.get(0);
            } else {
                gottenStoneModel = pileStones.get(pileStones.size() - 1);
            }
            StoneView gottenStoneView = (StoneView) baseOkeyGame.getStoneView(gottenStoneModel);
            if (gottenStoneView != null) {
                gottenStoneView.setTurn(turn);
                gottenStoneView.setStoneType(BaseStoneView.NOT_REVERSED);
                baseOkeyGame.setStoneForNewSection(playerSection, prevTurnSection, gottenStoneView);
            } else {
                OkeyApplication.infoLog("TAŞ ALMA",
                        "bi yerde hata var olmaması gereken durum, stoneview null");
                // Returning here leaves the stone in its pile and the hand unchanged, although
                // round has already been incremented.
                return;
            }
            if (prevTurnSection.getType() == Section.REVERSE_SECTION_TYPE) {
                Section tempSection = baseOkeyGame.getSections().get(Section.REVERSE_SECTION_ID);
                tempSection.removeStone(gottenStoneModel);
            } else {
                Section tempSection = baseOkeyGame.getSections().get(playerTakeSectionIndex);
                tempSection.removeStone(gottenStoneModel);
            }

            // The stone is added to the hand only after it has been removed from its source pile,
            // so it is never counted in both places.
            addStone(gottenStoneModel);
            if (isOpened) {
                // groupCount is cleared before the open steps and read only after both have run,
                // so any change they make to it through this player is what
                // processCompetitorStones receives.
                groupCount = 0;
                OpenStonesAI.openCompetitorStraightGroupedStones(context, baseOkeyGame, this);
                OpenStonesAI.openCompetitorTwinGroupedStones(context, baseOkeyGame, this);
                ProcessStonesAI.processCompetitorStones(context, baseOkeyGame, this, groupCount);
            }
            // The delay passed here includes any addDelay made during the opening steps above.
            baseOkeyGame.postTakeStone(gottenStoneView, playerSection, turn, prevTurnSection, delay);
        } else {
            OkeyApplication.infoLog("TAŞ ALMA", "bi yerde hata var olmaması gerekn durum " +
                    "stonemodel  null");
        }
    }

    public ArrayList<StoneModel> getStones() {
        return stones;
    }

    /**
     * Copies the stones into a new list, so later changes to the caller's list do not affect the
     * hand.
     */
    public void setStones(ArrayList<StoneModel> stones) {
        this.stones = new ArrayList<>();
        this.stones.addAll(stones);
    }

    /**
     * Removes only the first stone matching on the same six fields used by addStone.
     */
    public void removeStone(StoneModel stoneModel) {
        for (int i = 0; i < stones.size(); i++) {
            StoneModel stoneModelInList = stones.get(i);
            if (stoneModelInList.number == stoneModel.number && stoneModelInList.color ==
                    stoneModel.color &&
                    stoneModelInList.isFakeJoker == stoneModel.isFakeJoker &&
                    stoneModelInList.isJoker == stoneModel.isJoker &&
                    stoneModelInList.row == stoneModel.row &&
                    stoneModelInList.secondRow == stoneModel.secondRow
                    ) {
                stones.remove(i);
                return;
            }
        }
    }

    public boolean isNeedOpenStones() {
        return this.needOpenStones;
    }

    public void setNeedOpenStones(boolean needOpenStones) {
        // Clearing the flag also removes the take-back layout on OkeyGame, so baseOkeyGame must be
        // an OkeyGame here as well.
        if (!needOpenStones) {
            ((OkeyGame) baseOkeyGame).removeTakeBackLayout();
        }
        this.needOpenStones = needOpenStones;
    }

    /**
     * Regroups the hand into straights and moves the existing views into their new slots, using
     * the same head-of-list slot matching as addStonesToScreen.
     */
    public void sortStones() {
        ArrayList<Integer> indexes = getSortedStoneIndexes(false);
        Log.d("GETSTONE METHOD CALL", "6");
        int count = 0;
        for (int i = 0; i < Section.OWN_SECTION_COUNT; i++) {
            if (indexes.size() <= 0) {
                continue;
            }
            if (i == indexes.get(0)) {
                // Stops once every stone has been placed, even if slot indexes remain.
                if (stones.size() <= count) {
                    return;
                }
                indexes.remove(0);
                Section section = baseOkeyGame.getSections().get(i + Section.OWN_SECTION_START_ID);
                StoneModel stoneModel = stones.get(count);
                StoneView stoneView = (StoneView) baseOkeyGame.getStoneView(stoneModel);
                baseOkeyGame.changeViewIndex(stoneView);
                if (stoneView != null) {
                    stoneView.dropStone(section, stoneView.getSection());
                } else {
                    OkeyApplication.infoLog("TAŞ DIZME", "bi yerde hata var olmaması gereken durum, stoneview null");
                    // count is not advanced, so the same stone is tried for the next listed slot.
                    continue;
                }
                count++;
            }
        }
    }

    /**
     * Same as sortStones, except that the hand is grouped into twins.
     */
    public void sortTwinStones() {
        ArrayList<Integer> indexes = getSortedStoneIndexes(true);
        Log.d("GETSTONE METHOD CALL", "7");
        int count = 0;
        for (int i = 0; i < Section.OWN_SECTION_COUNT; i++) {
            if (indexes.size() <= 0) {
                continue;
            }
            if (i == indexes.get(0)) {
                if (stones.size() <= count) {
                    return;
                }
                indexes.remove(0);
                Section section = baseOkeyGame.getSections().get(i + Section.OWN_SECTION_START_ID);
                StoneModel stoneModel = stones.get(count);
                StoneView stoneView = (StoneView) baseOkeyGame.getStoneView(stoneModel);
                baseOkeyGame.changeViewIndex(stoneView);
                if (stoneView != null) {
                    stoneView.dropStone(section,
                            stoneView.getSection());
                } else {
                    OkeyApplication.infoLog("TAŞ DIZME", "bi yerde hata var olmaması gereken durum, stoneview null");
                    continue;
                }
                count++;
            }

        }
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public Undo getUndo() {
        return undo;
    }

    public void setUndo(Undo undo) {
        this.undo = undo;
    }

    public Section getPlayerSection() {
        return playerSection;
    }


    /**
     * Human drop. It clears the pending undo, applies the penalty when the stone could have been
     * laid on a processed group, and moves the model from the hand and the seat's section to the
     * drop pile.
     */
    public void preDropStone(StoneView gottenStoneView) {
        this.undo = null;
        ProcessStonesUtils
                .getProcessedGroups(baseOkeyGame.getProcessedStraightSections());
        ProcessStonesUtils
                .getProcessedGroups(baseOkeyGame.getProcessedTwinSections());
        boolean canProcess = ProcessStonesAI
                .canStoneProcess(baseOkeyGame, gottenStoneView.getStoneModel());
        // The size check runs before the stone is removed, so dropping the last remaining stone is
        // never penalized.
        if (canProcess && stones.size() > 1) {
            addPlayerPoint(BaseOkeyGame.PROCESS_STONE_DROP_PUNISH_POINT);
            BaseGameActivity.showToast(context, "İşlenir taş attınız, 101 ceza puanı aldınız!", Toast.LENGTH_LONG);
        }
        this.isStonesChanged = true;
        // Turn -1 marks the dropped view as belonging to no seat.
        gottenStoneView.setTurn(-1);

        Section tempSection = baseOkeyGame.getSections().get(playerDropSectionIndex);
        tempSection.addStone(gottenStoneView.getStoneModel());
        removeStone(gottenStoneView.getStoneModel());
        playerSection.removeStone(gottenStoneView.getStoneModel());
        // Unlike the computer path, the stone is already in the drop section here, so null
        // sections and index -1 are passed.
        baseOkeyGame.postDropStone(gottenStoneView.getStoneModel(), null, null, -1, turn);
    }

    public void preTakeStone(StoneView selectedDropStoneView, Section prevTurnSection) {
        this.undo = null;
        isStonesChanged = true;
        selectedDropStoneView.setTurn(turn);
        // A human take comes from the reversed pile or the DROPPED_ENABLE section; for turn 0 the
        // latter is also the derived take position (0 + 2 = 2). No delay is passed.
        if (prevTurnSection.getType() == Section.REVERSE_SECTION_TYPE) {
            Section tempSection = baseOkeyGame.getSections().get(Section.REVERSE_SECTION_ID);
            tempSection.removeStone(selectedDropStoneView.getStoneModel());
        } else {
            Section tempSection = baseOkeyGame.getSections().get(Section.DROPPED_ENABLE_SECTION_ID);
            tempSection.removeStone(selectedDropStoneView.getStoneModel());
        }
        addStone(selectedDropStoneView.getStoneModel());
        baseOkeyGame.postTakeStone(selectedDropStoneView,
                playerSection, turn, prevTurnSection, 0);
    }

    public boolean isStonesChanged() {
        return isStonesChanged;
    }

    public void setStonesChanged(boolean isStonesChanged) {
        this.isStonesChanged = isStonesChanged;
    }

    /**
     * Replaces rather than clears the list, so a competitor section that still holds the old list
     * keeps its stones.
     */
    public void removeStones() {
        this.stones = new ArrayList<>();
    }

    public void setStonesToSectionForCompetitors() {
        Section targetSection = null;
        Log.d("OYUN BASLANGIC", "taş sayısı: " + stones.size() + " turn: " + turn);
        // Turn 0 gets no section here; its hand is laid out by addStonesToScreen instead. For the
        // other turns the section receives the hand list itself, not a copy.
        switch (turn) {
            case 0:
                break;
            case 1:
                targetSection = baseOkeyGame.getSections().get(Section.FIRST_COMPETITOR_SECTION_ID);
                targetSection.setStones(stones);
                break;
            case 2:
                targetSection = baseOkeyGame.getSections().get(Section.SECOND_COMPETITOR_SECTION_ID);
                targetSection.setStones(stones);
                break;
            case 3:
                targetSection = baseOkeyGame.getSections().get(Section.THIRD_COMPETITOR_SECTION_ID);
                targetSection.setStones(stones);
                break;
        }
    }


}
