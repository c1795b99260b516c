/*
 * Moves stones from a player's hand onto the open rows on the table. Each move keeps the stone
 * model, its view, the rack or row section that holds it and the player's stone list in step. Twin
 * rows are tested with checkIsStoneCanProcessTwin. Straight rows hold either groupType 1 runs,
 * where section k holds the stone numbered k + 1, or groupType 2 sets of a single number. A real
 * stone that lands on a joker swaps it out, and the joker goes back to the hand. The computer's
 * method places as many stones as it can in one call; the human paths make one move, store an Undo
 * that tryHasUndo reverses, and signWhichStonesCanProcess refreshes the dots on the own stones
 * that could still be placed.
 */
package com.obrilio.okey.gameplay;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.components.BaseStoneView;
import com.obrilio.okey.components.StoneView;
import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.Player;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.SectionGroup;
import com.obrilio.okey.model.StoneModel;
import com.obrilio.okey.model.Undo;
import com.obrilio.okey.okey.OkeyGame;

import java.util.ArrayList;

/**
 * Holds only static methods and keeps no state of its own. Everything it reads or changes lives in
 * the BaseOkeyGame, its section lists and the Player objects passed in, so callers must pass the
 * live game rather than a snapshot.
 */
public class ProcessStonesAI {

    /**
     * Checks the stone against the game's current twin and straight rows by passing both lists to
     * the overload below. The table is left unchanged.
     */
    public static boolean canStoneProcess(BaseOkeyGame game, StoneModel stoneModel) {
        return canStoneProcess(game.getProcessedTwinSections(), game.getProcessedStraightSections(), stoneModel);
    }

    /**
     * canStoneProcess on the given table rows.
     */
    public static boolean canStoneProcess(ArrayList<SectionGroup> twinSections, ArrayList<SectionGroup> straightSections, StoneModel stoneModel) {
        // Jokers skip the twin rows and are only tried against straight rows. The method returns
        // true as soon as any row accepts the stone and false when none does.
        if (!stoneModel.isJoker) {
            ArrayList<Group> processedGroups = ProcessStonesUtils.getProcessedGroups(twinSections);
            for (int j = 0; j < processedGroups.size(); j++) {
                Group group = processedGroups.get(j);
                if (ProcessStonesUtils.checkIsStoneCanProcessTwin(group, stoneModel))
                    return true;
            }
        }

        // The same index j is used for processedGroups and for straightSections. The check
        // therefore relies on getProcessedGroups returning one group per row, in row order.
        ArrayList<Group> processedGroups = ProcessStonesUtils.getProcessedGroups(straightSections);
        for (int j = 0; j < processedGroups.size(); j++) {
            Group group = processedGroups.get(j);
            // A run fit counts only on a groupType 1 row and a set fit only on a groupType 2 row.
            // A stone that would fit the other kind of group on that row is not counted.
            if (ProcessStonesUtils.checkIsStoneCanProcessColorGroup(group, stoneModel) && straightSections.get(j).groupType == 1) {
                return true;
            } else if (ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(group, stoneModel) && straightSections.get(j).groupType == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Places the computer player's stones in two passes, twin rows first and straight rows second,
     * and makes as many placements as the limits allow. stonePosCount starts at the passed value,
     * gains one per counted placement, numbers each new view's animation and finally sets the
     * player's delay.
     */
    public static void processCompetitorStones(Context activity, BaseOkeyGame game, Player competitorPlayer, int stonePosCount) {
        ArrayList<StoneModel> cpuStones = competitorPlayer.getStones();

        // Nothing is placed before the player has opened. A hand of one stone is also left
        // untouched.
        if (competitorPlayer.getOpenStonesStatus() == Player.NOT_OPENED_STONES)
            return;
        if (cpuStones.size() == 1) {
            return;
        }

        // The loop walks a copy because placed stones leave the player's list while it runs, and
        // recovered jokers can be appended to the copy.
        ArrayList<StoneModel> tempCpuStones = new ArrayList<StoneModel>();
        tempCpuStones.addAll(competitorPlayer.getStones());
        Log.d("GETSTONE METHOD CALL", "12");

        // pendingCount counts the placements made in this call and carries over into the straight
        // pass. Each pass stops once pendingCount equals the copy's size minus one; with 5 stones
        // in the copy, the fifth iteration breaks after four placements.
        int pendingCount = 0;
        for (int j = 0; j < tempCpuStones.size(); j++) {
            if (pendingCount == tempCpuStones.size() - 1) {
                break;
            }
            StoneModel stoneModel = tempCpuStones.get(j);
            // Only real stones are tried on twin rows. The groups are rebuilt for every candidate,
            // so each swap is already visible to the next stone.
            if (!stoneModel.isJoker) {
                ArrayList<Group> processedGroups = ProcessStonesUtils.getProcessedGroups(game.getProcessedTwinSections());
                for (int i = 0; i < processedGroups.size(); i++) {
                    Group group = processedGroups.get(i);
                    if (ProcessStonesUtils.checkIsStoneCanProcessTwin(group, stoneModel)) {
                        // Finds the first joker in the group. Its position k in the group is then
                        // used directly as the section index inside the row.
                        int index = -1;
                        for (int k = 0; k < group.stones.size(); k++) {
                            if (group.stones.get(k).isJoker) {
                                index = k;
                                break;
                            }
                        }

                        // The section at that index is read from the row itself, so the swap works
                        // on the live section and not on the group's list.
                        Section jokerSection = game.getProcessedTwinSections().get(i).sections.get(index);
                        // A swap only happens when the first stone in that section is a joker;
                        // otherwise this group is passed over and the next group is tried.
                        if (jokerSection.getStones().size() > 0 && jokerSection.getStones().get(0).isJoker) {
                            StoneModel jokerModel = jokerSection.getStones().get(0);

                            // the replaced joker goes back to the section of this player's turn
                            StoneView jokerView = (StoneView) game.getStoneView(jokerModel);
                            // The joker's model is added to that section and the row slot is
                            // cleared. This happens before the hand stone is added, so the slot
                            // ends up holding only the new stone.
                            game.getSections().get(5 + competitorPlayer.getTurn()).addStone(jokerModel);
                            game.getProcessedTwinSections().get(i).sections.get(index).clear();

                            // The view's section and start coordinates follow the model, so the
                            // drop animation ends where the model now lives.
                            jokerView.setSection(game.getSections().get(5 + competitorPlayer.getTurn()));
                            jokerView.setStartX(game.getSections().get(5 + competitorPlayer.getTurn()).getCoordinate().x);
                            jokerView.setStartY(game.getSections().get(5 + competitorPlayer.getTurn()).getCoordinate().y);


                            // The joker joins the player's list and the player's section again, so
                            // the straight pass below can reach it when it rebuilds its copy from
                            // the hand.
                            competitorPlayer.addStone(jokerModel);
                            competitorPlayer.getPlayerSection().addStone(jokerModel);


                            // The joker view becomes touchable again and is dropped onto the same
                            // section with the current stonePosCount as its position.
                            jokerView.setCanDropTheStone(true);
                            jokerView.setOnTouchListener(jokerView);
                            jokerView.dropStone(game.getSections().get(5 + competitorPlayer.getTurn()), stonePosCount, 1, true);
                            // The hand stone fills the emptied slot. A new StoneView is created
                            // for it, starting at the player's section coordinate, and added at
                            // index getChildCount so it draws above the existing views.
                            game.getProcessedTwinSections().get(i).sections.get(index).addStone(stoneModel);
                            game.getStonesFL().addView(new StoneView(activity, game, stoneModel, stonePosCount,
                                    game.getProcessedTwinSections().get(i).sections.get(index), competitorPlayer.getPlayerSection().getCoordinate(), -1, 2), game.getStonesFL().getChildCount());

                            // The stone leaves the player's section and the player's list. Both
                            // counters grow by one for this placement.
                            competitorPlayer.getPlayerSection().removeStone(stoneModel);
                            competitorPlayer.removeStone(stoneModel);
                            stonePosCount += 1;
                            pendingCount++;
                            // While the section with REVERSE_SECTION_ID holds fewer than 4 stones,
                            // the joker is appended to the copy. Twin rows skip jokers, so in this
                            // pass the append only raises the size the pendingCount limit is
                            // measured against.
                            if (game.getSections().get(Section.REVERSE_SECTION_ID).getStones().size() < 4)
                                tempCpuStones.add(jokerModel);

                            // One placement per candidate: after a swap, the loop leaves the group
                            // search and moves on to the next stone in the copy.
                            break;
                        }
                    }
                }
            }
        }

        // The straight pass starts from the current hand, which now includes any jokers taken back
        // in the twin pass. pendingCount is not reset.
        tempCpuStones.clear();
        tempCpuStones.addAll(competitorPlayer.getStones());

        for (int a = 0; a < tempCpuStones.size(); a++) {
            if (pendingCount == tempCpuStones.size() - 1) {
                break;
            }
            StoneModel stoneModel = tempCpuStones.get(a);
            // The groups are rebuilt for each candidate, so a stone placed earlier in this pass is
            // part of the group the next stone is checked against.
            ArrayList<Group> processedGroups = ProcessStonesUtils.getProcessedGroups(game.getProcessedStraightSections());
            for (int s = 0; s < processedGroups.size(); s++) {
                Group group = processedGroups.get(s);
                if (ProcessStonesUtils.checkIsStoneCanProcessColorGroup(group, stoneModel) && game.getProcessedStraightSections().get(s).groupType == 1) {

                    // A joker lengthens the run at its end. When the end would pass section 12, it
                    // goes just before the run's start instead.
                    if (stoneModel.isJoker) {
                        // lessCount is the section where the run begins: the first real stone's
                        // number, minus its position in the group, minus one. For joker, 5, 6 the
                        // first real stone is 5 at position 1, so lessCount is 5 - 1 - 1 = 3, the
                        // slot for number 4.
                        int lessCount = 0;

                        for (int k = 0; k < group.stones.size(); k++) {
                            StoneModel stone = group.stones.get(k);
                            if (!stone.isJoker) {
                                lessCount = stone.number - k - 1;
                                break;
                            }
                        }

                        int finalSection;
                        // Sections run from 0 to 12. A run of 3 starting at section 10 gives 13,
                        // which does not fit, so the joker goes to 10 - 1 = 9. A run filling
                        // sections 0 to 12 yields -1, and the row is skipped.
                        if (lessCount + group.stones.size() < 13) {
                            finalSection = lessCount + group.stones.size();
                        } else {
                            finalSection = lessCount - 1;
                            if (finalSection <= -1)
                                finalSection = -1;
                        }

                        // continue moves on to the next row for the same joker.
                        if (finalSection == -1)
                            continue;

                        // The joker gets a new view that starts at the player's section. The
                        // counters are bumped once after the whole branch, not here.
                        game.getProcessedStraightSections().get(s).sections.get(finalSection).addStone(stoneModel);
                        game.getStonesFL().addView(new StoneView(activity, game, stoneModel, stonePosCount,
                                game.getProcessedStraightSections().get(s).sections.get(finalSection), competitorPlayer.getPlayerSection().getCoordinate(), -1, 2), game.getStonesFL().getChildCount());
                        competitorPlayer.getPlayerSection().removeStone(stoneModel);
                        competitorPlayer.removeStone(stoneModel);
                    } else {
                        // A real stone goes to the slot of its own number; for example, number 7
                        // goes to section 6.
                        int stoneIndex = stoneModel.number - 1;

                        Section normalSection = game.getProcessedStraightSections().get(s).sections.get(stoneIndex);
                        // If that slot starts with a joker, the stone swaps it out as in the twin
                        // pass, and the joker returns to the hand and to section 5 + turn. The
                        // break leaves the row loop right after this branch's own counter bump, so
                        // the shared bump below is skipped.
                        if (normalSection.getStones().size() > 0 && normalSection.getStones().get(0).isJoker) {

                            if (!stoneModel.isJoker) {
                                StoneModel jokerModel = normalSection.getStones().get(0);

                                StoneView jokerView = (StoneView) game.getStoneView(jokerModel);
                                game.getSections().get(5 + competitorPlayer.getTurn()).addStone(jokerModel);
                                game.getProcessedStraightSections().get(s).sections.get(stoneIndex).clear();

                                jokerView.setSection(game.getSections().get(5 + competitorPlayer.getTurn()));
                                jokerView.setStartX(game.getSections().get(5 + competitorPlayer.getTurn()).getCoordinate().x);
                                jokerView.setStartY(game.getSections().get(5 + competitorPlayer.getTurn()).getCoordinate().y);

                                competitorPlayer.addStone(jokerModel);
                                competitorPlayer.getPlayerSection().addStone(jokerModel);

                                jokerView.setCanDropTheStone(true);
                                jokerView.setOnTouchListener(jokerView);
                                jokerView.dropStone(game.getSections().get(5 + competitorPlayer.getTurn()), stonePosCount, 1, true);
                                normalSection.addStone(stoneModel);
                                game.getStonesFL().addView(new StoneView(activity, game, stoneModel, stonePosCount, normalSection,
                                        competitorPlayer.getPlayerSection().getCoordinate(), -1,2), game.getStonesFL().getChildCount());
                                competitorPlayer.getPlayerSection().removeStone(stoneModel);
                                competitorPlayer.removeStone(stoneModel);
                                stonePosCount += 1;
                                pendingCount++;
                                if (game.getSections().get(Section.REVERSE_SECTION_ID).getStones().size() < 4)
                                    tempCpuStones.add(jokerModel);
                                break;
                            }
                            continue;
                        } else {
                            // With no joker in the slot, the stone is added to it directly and
                            // gets a new view that starts at the player's section.
                            game.getProcessedStraightSections().get(s).sections.get(stoneIndex).addStone(stoneModel);
                            game.getStonesFL().addView(new StoneView(activity, game, stoneModel, stonePosCount,
                                    game.getProcessedStraightSections().get(s).sections.get(stoneIndex), competitorPlayer.getPlayerSection().getCoordinate(), -1,2), game.getStonesFL().getChildCount());
                            competitorPlayer.getPlayerSection().removeStone(stoneModel);
                            competitorPlayer.removeStone(stoneModel);
                        }
                    }
                    // Counts the joker-run placement or the plain slot placement and stops trying
                    // further rows for this stone.
                    pendingCount++;
                    stonePosCount += 1;
                    break;
                } else if (ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(group, stoneModel) && game.getProcessedStraightSections().get(s).groupType == 2) {
                    // preStones refers to the group's own list. The start of the set is derived
                    // from its first real number.
                    ArrayList<StoneModel> preStones = group.stones;

                    // Starts at 1 so that a group with no real stone ends with start section 0
                    // after the adjustment below.
                    int finalSection = 1;

                    for (int k = 0; k < preStones.size(); k++) {
                        StoneModel stone = preStones.get(k);
                        if (!stone.isJoker) {
                            finalSection = stone.number;
                            break;
                        }
                    }

                    // The start slot is number - 1 for numbers below 11 and 9 otherwise, so four
                    // slots from the start stay within sections 0 to 12. Three 7s start at 6, and
                    // the new stone goes to 6 + 3 = 9; a set of 12s starts at 9, and a fourth
                    // stone goes to 12.
                    if (finalSection < 11) {
                        finalSection -= 1;
                    } else {
                        finalSection = 9;
                    }

                    // A set of fewer than 4 stones takes the new stone, joker or not, in the slot
                    // right after its last one.
                    if (group.stones.size() != 4) {

                        game.getProcessedStraightSections().get(s).sections.get(preStones.size() + finalSection).addStone(stoneModel);
                        game.getStonesFL().addView(new StoneView(activity, game, stoneModel, stonePosCount,
                                game.getProcessedStraightSections().get(s).sections.get(preStones.size() + finalSection), competitorPlayer.getPlayerSection().getCoordinate(), -1,2), game.getStonesFL().getChildCount());
                        competitorPlayer.getPlayerSection().removeStone(stoneModel);
                        competitorPlayer.removeStone(stoneModel);
                        stonePosCount += 1;
                        pendingCount++;

                        break;
                    } else {
                        // A full set only takes a real stone, which replaces the set's joker. The
                        // target section is the start slot plus the joker's position in the group.
                        if (!stoneModel.isJoker) {
                            StoneModel jokerModel = null;
                            int jokerIndex = -1;
                            for (int k = 0; k < group.stones.size(); k++) {
                                if (group.stones.get(k).isJoker) {
                                    jokerIndex = k;
                                    jokerModel = group.stones.get(k);
                                    break;
                                }
                            }


                            // The swap needs that section's first stone to be a joker. If it is
                            // not, this row does nothing and the next row is tried.
                            Section normalSection = game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex);
                            if (normalSection.getStones().size() > 0 && normalSection.getStones().get(0).isJoker) {
                                StoneView jokerView = (StoneView) game.getStoneView(jokerModel);
                                game.getSections().get(5 + competitorPlayer.getTurn()).addStone(jokerModel);
                                // removeStone(0) removes only the joker's entry before the real
                                // stone is added to the same section.
                                game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex).removeStone(0);

                                jokerView.setSection(game.getSections().get(5 + competitorPlayer.getTurn()));
                                jokerView.setStartX(game.getSections().get(5 + competitorPlayer.getTurn()).getCoordinate().x);
                                jokerView.setStartY(game.getSections().get(5 + competitorPlayer.getTurn()).getCoordinate().y);


                                competitorPlayer.addStone(jokerModel);
                                competitorPlayer.getPlayerSection().addStone(jokerModel);


                                jokerView.setCanDropTheStone(true);
                                jokerView.setOnTouchListener(jokerView);
                                jokerView.dropStone(game.getSections().get(5 + competitorPlayer.getTurn()), stonePosCount, 1, true);
                                game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex).addStone(stoneModel);
                                game.getStonesFL().addView(new StoneView(activity, game, stoneModel, stonePosCount,
                                        game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex), competitorPlayer.getPlayerSection().getCoordinate(), -1,2), game.getStonesFL().getChildCount());

                                competitorPlayer.getPlayerSection().removeStone(stoneModel);
                                competitorPlayer.removeStone(stoneModel);
                                stonePosCount += 1;
                                pendingCount++;
                                if (game.getSections().get(Section.REVERSE_SECTION_ID).getStones().size() < 4)
                                    tempCpuStones.add(jokerModel);

                                break;
                            }

                        }
                    }
                }
            }
        }
        // Each counted position adds 300 to the player's delay; 3 positions give 900.
        // stonePosCount includes the value passed in, so a nonzero start also adds delay when
        // nothing is placed.
        competitorPlayer.addDelay(stonePosCount * 300);
        // When stonePosCount is positive, the dots on the own player's stones are refreshed, since
        // the rows may have changed.
        if (stonePosCount > 0)
            signWhichStonesCanProcess(game);
    }

    /**
     * Makes at most one move for the own player. The first fit found is applied, stored as an
     * Undo, and the method returns. Twin rows are tried with every real stone in the hand;
     * straight rows only with the stones from generateUnGroupedGroup.
     */
    public static void processMyStones(Context activity, BaseOkeyGame game, Player myPlayer) {
        ArrayList<StoneModel> myStones = myPlayer.getStones();

        // Without an opened hand, a long toast is shown and nothing moves.
        if (myPlayer.getOpenStonesStatus() == Player.NOT_OPENED_STONES) {
            BaseGameActivity.showToast(activity, "Taş işlemek için el açmanız gerekir!", Toast.LENGTH_LONG);
            return;
        }

        // Taken before any move. With one stone left, every move that adds a stone to the table is
        // refused with a toast, while joker swaps, which keep the hand size the same, still go
        // through.
        boolean isJustOneStone = myStones.size() == 1;

        // A copy, so the loop is not disturbed when the player's list changes during a swap.
        ArrayList<StoneModel> tempStones = new ArrayList<StoneModel>();
        tempStones.addAll(myPlayer.getStones());
        Log.d("GETSTONE METHOD CALL", "4");

        // Walks the hand in order; the first real stone that can replace a joker on a twin row
        // wins.
        for (int j = 0; j < tempStones.size(); j++) {
            StoneModel stoneModel = tempStones.get(j);
            if (!stoneModel.isJoker) {
                ArrayList<Group> processedGroups = ProcessStonesUtils.getProcessedGroups(game.getProcessedTwinSections());
                for (int i = 0; i < processedGroups.size(); i++) {
                    Group group = processedGroups.get(i);
                    if (ProcessStonesUtils.checkIsStoneCanProcessTwin(group, stoneModel)) {
                        int index = -1;
                        for (int k = 0; k < group.stones.size(); k++) {
                            if (group.stones.get(k).isJoker) {
                                index = k;
                                break;
                            }
                        }

                        // A group without a joker leaves index at -1 and is skipped before the
                        // row's sections are indexed.
                        if (index > -1) {
                            Section jokerSection = game.getProcessedTwinSections().get(i).sections.get(index);
                            if (jokerSection.getStones().size() > 0 && jokerSection.getStones().get(0).isJoker) {
                                StoneModel jokerModel = jokerSection.getStones().get(0);
                                // first empty rack section, searched from index 9 on
                                int positionToAddJoker = -1;
                                for (int k = Section.OWN_SECTION_START_ID; k < game.getSections().size(); k++) {
                                    if (game.getSections().get(k).getStones().size() == 0) {
                                        positionToAddJoker = k;
                                        break;
                                    }
                                }

                                // The joker's model fills the empty rack section and leaves the
                                // row slot through removeStone(0), which takes the slot's first
                                // stone.
                                StoneView jokerView = (StoneView) game.getStoneView(jokerModel);

                                game.getSections().get(positionToAddJoker).addStone(jokerModel);
                                game.getProcessedTwinSections().get(i).sections.get(index).removeStone(0);

                                jokerView.setSection(game.getSections().get(positionToAddJoker));
                                jokerView.setStartX(game.getSections().get(positionToAddJoker).getCoordinate().x);
                                jokerView.setStartY(game.getSections().get(positionToAddJoker).getCoordinate().y);


                                // Only the player's list gets the joker here; the rack section was
                                // already filled above.
                                myPlayer.addStone(jokerModel);


                                jokerView.setCanDropTheStone(true);
                                jokerView.setOnTouchListener(jokerView);
                                jokerView.dropStone(game.getSections().get(positionToAddJoker), 0, (float) game.getStoneHeight() / game.getProcessedStoneHeight(), false);

                                // The dropped stone's view tells which rack section it sits in.
                                StoneView stoneView = (StoneView) game.getStoneView(stoneModel);

                                game.getProcessedTwinSections().get(i).sections.get(index).addStone(stoneModel);
                                // The stone leaves its rack section by position 0, so that
                                // section's first stone is taken to be this one.
                                game.getSections().get(stoneView.getSection().getIndex()).removeStone(0);

                                stoneView.setSection(game.getProcessedTwinSections().get(i).sections.get(index));
                                stoneView.setStartX(game.getProcessedTwinSections().get(i).sections.get(index).getCoordinate().x);
                                stoneView.setStartY(game.getProcessedTwinSections().get(i).sections.get(index).getCoordinate().y);

                                myPlayer.removeStone(stoneModel);

                                // If the stone's view was not droppable before this move, the
                                // player's need-open flag is set to false.
                                if (!stoneView.isCanDropTheStone()) {
                                    myPlayer.setNeedOpenStones(false);
                                }
                                // Placed stones get no touch listener, so they can no longer be
                                // dragged from the row. The shrink ratio processedStoneHeight /
                                // stoneHeight is the inverse of the one used for the joker.
                                stoneView.setCanDropTheStone(true);
                                stoneView.setOnTouchListener(null);
                                stoneView.dropStone(jokerSection, 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);
                                myPlayer.removeStone(stoneModel);

                                // Dropped and taken both point to the same row slot, because the
                                // real stone now sits where the joker was. tryHasUndo moves the
                                // stone back to the rack and the joker back into that slot.
                                Undo undo = new Undo();
                                undo.droppedStoneModel = stoneModel;
                                undo.droppedSection = game.getProcessedTwinSections().get(i).sections.get(index);

                                undo.takenStoneModel = jokerModel;
                                undo.takenSection = game.getProcessedTwinSections().get(i).sections.get(index);

                                myPlayer.setUndo(undo);

                                return;
                            }
                        }
                    }
                }
            }
        }

        tempStones.clear();
        // Candidates for straight rows come from generateUnGroupedGroup, applied to the hand and
        // to the rack groups from getMyGroups.
        tempStones.addAll(GroupUtils.generateUnGroupedGroup(myStones, GroupStonesAI.getMyGroups(game.getSections(), false)).stones);
        Log.d("GETSTONE METHOD CALL", "2");
        // For each candidate, the straight rows are checked in order and the groups are rebuilt.
        for (int a = 0; a < tempStones.size(); a++) {
            StoneModel stoneModel = tempStones.get(a);
            ArrayList<Group> processedGroups = ProcessStonesUtils.getProcessedGroups(game.getProcessedStraightSections());
            for (int s = 0; s < processedGroups.size(); s++) {
                Group group = processedGroups.get(s);
                if (ProcessStonesUtils.checkIsStoneCanProcessColorGroup(group, stoneModel) && game.getProcessedStraightSections().get(s).groupType == 1) {

                    // A joker lengthens a run.
                    if (stoneModel.isJoker) {

                        // With one stone left, this move is refused with a toast.
                        if (isJustOneStone) {
                            BaseGameActivity.showToast(activity, "Tek taş atılmak zorundadır!", Toast.LENGTH_LONG);
                            return;
                        }

                        // The start section of the run and the choice between its end and its
                        // start follow the same rules as in the computer pass. A run with no room
                        // left gives -1 and the next row is tried.
                        int lessCount = 0;

                        for (int k = 0; k < group.stones.size(); k++) {
                            StoneModel stone = group.stones.get(k);
                            if (!stone.isJoker) {
                                lessCount = stone.number - k - 1;
                                break;
                            }
                        }

                        int finalSection;
                        if (lessCount + group.stones.size() < 13) {
                            finalSection = lessCount + group.stones.size();
                        } else {
                            finalSection = lessCount - 1;
                            if (finalSection <= -1)
                                finalSection = -1;
                        }

                        if (finalSection == -1)
                            continue;

                        // A stone whose view is missing, or whose view has no section, is skipped,
                        // and the next row is tried.
                        StoneView normalView = (StoneView) game.getStoneView(stoneModel);

                        if (normalView != null && normalView.getSection() != null) {

                            game.getProcessedStraightSections().get(s).sections.get(finalSection).addStone(stoneModel);
                            // removeStone(stoneModel) removes this exact stone from its rack
                            // section; the swap paths remove by position 0 instead.
                            game.getSections().get(normalView.getSection().getIndex()).removeStone(stoneModel);
                            normalView.setSection(game.getProcessedStraightSections().get(s).sections.get(finalSection));
                            normalView.setStartX(game.getProcessedStraightSections().get(s).sections.get(finalSection).getCoordinate().x);
                            normalView.setStartY(game.getProcessedStraightSections().get(s).sections.get(finalSection).getCoordinate().y);

                            myPlayer.removeStone(stoneModel);

                            if (!normalView.isCanDropTheStone()) {
                                myPlayer.setNeedOpenStones(false);
                            }
                            normalView.setCanDropTheStone(true);
                            normalView.setOnTouchListener(null);
                            normalView.dropStone(game.getProcessedStraightSections().get(s).sections.get(finalSection), 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);

                        } else {
                            continue;
                        }

                        // A plain addition records no taken stone, so undoing it only returns the
                        // dropped stone to the rack.
                        Undo undo = new Undo();
                        undo.droppedStoneModel = stoneModel;
                        undo.droppedSection = game.getProcessedStraightSections().get(s).sections.get(finalSection);

                        undo.takenStoneModel = null;
                        undo.takenSection = null;

                        myPlayer.setUndo(undo);

                        return;
                    } else {
                        // A real stone targets the slot of its number; number 1 goes to section 0.
                        int stoneIndex = stoneModel.number - 1;

                        // The slot's first stone decides between a joker swap and a plain
                        // addition.
                        Section normalSection = game.getProcessedStraightSections().get(s).sections.get(stoneIndex);
                        if (normalSection.getStones().size() > 0 && normalSection.getStones().get(0).isJoker) {

                            StoneModel jokerModel = normalSection.getStones().get(0);

                            // The recovered joker goes to the first empty rack section from
                            // OWN_SECTION_START_ID on, the same search as in the twin case.
                            int position = -1;
                            for (int d = Section.OWN_SECTION_START_ID; d < game.getSections().size(); d++) {
                                if (game.getSections().get(d).getStones().size() == 0) {
                                    position = d;
                                    break;
                                }
                            }

                            // The joker's model and view move to that rack section and are scaled
                            // from table size to rack size.
                            StoneView jokerView = (StoneView) game.getStoneView(jokerModel);

                            game.getSections().get(position).addStone(jokerModel);
                            game.getProcessedStraightSections().get(s).sections.get(stoneIndex).removeStone(0);

                            jokerView.setSection(game.getSections().get(position));
                            jokerView.setStartX(game.getSections().get(position).getCoordinate().x);
                            jokerView.setStartY(game.getSections().get(position).getCoordinate().y);


                            myPlayer.addStone(jokerModel);


                            jokerView.setCanDropTheStone(true);
                            jokerView.setOnTouchListener(jokerView);
                            jokerView.dropStone(game.getSections().get(position), 0, (float) game.getStoneHeight() / game.getProcessedStoneHeight(), false);


                            StoneView normalView = (StoneView) game.getStoneView(stoneModel);

                            // The swap is finished only when the stone's view has a section on the
                            // rack; otherwise the next row is tried.
                            if (normalView.getSection() != null) {

                                game.getProcessedStraightSections().get(s).sections.get(stoneIndex).addStone(stoneModel);
                                game.getSections().get(normalView.getSection().getIndex()).removeStone(0);
                                normalView.setSection(game.getProcessedStraightSections().get(s).sections.get(stoneIndex));
                                normalView.setStartX(game.getProcessedStraightSections().get(s).sections.get(stoneIndex).getCoordinate().x);
                                normalView.setStartY(game.getProcessedStraightSections().get(s).sections.get(stoneIndex).getCoordinate().y);

                                myPlayer.removeStone(stoneModel);

                                if (!normalView.isCanDropTheStone()) {
                                    myPlayer.setNeedOpenStones(false);
                                }
                                normalView.setCanDropTheStone(true);
                                normalView.setOnTouchListener(null);
                                normalView.dropStone(normalSection, 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);

                                // Both undo sections are the same row slot, as in the twin swap.
                                Undo undo = new Undo();
                                undo.droppedStoneModel = stoneModel;
                                undo.droppedSection = game.getProcessedStraightSections().get(s).sections.get(stoneIndex);

                                undo.takenStoneModel = jokerModel;
                                undo.takenSection = game.getProcessedStraightSections().get(s).sections.get(stoneIndex);

                                myPlayer.setUndo(undo);

                                return;
                            }

                            continue;
                        } else {

                            // A plain run addition shrinks the hand, so it is refused with one
                            // stone left. This check only runs when the slot holds no joker, so
                            // swaps are never blocked by it.
                            if (isJustOneStone) {
                                BaseGameActivity.showToast(activity, "Tek taş atılmak zorundadır!", Toast.LENGTH_LONG);
                                return;
                            }

                            // A missing view or section means this row is skipped and the next one
                            // is tried.
                            StoneView normalView = (StoneView) game.getStoneView(stoneModel);

                            if (normalView != null && normalView.getSection() != null) {

                                game.getProcessedStraightSections().get(s).sections.get(stoneIndex).addStone(stoneModel);
                                // The stone is removed from its rack section by identity before
                                // its view is retargeted to the row slot.
                                game.getSections().get(normalView.getSection().getIndex()).removeStone(stoneModel);
                                normalView.setSection(game.getProcessedStraightSections().get(s).sections.get(stoneIndex));
                                normalView.setStartX(game.getProcessedStraightSections().get(s).sections.get(stoneIndex).getCoordinate().x);
                                normalView.setStartY(game.getProcessedStraightSections().get(s).sections.get(stoneIndex).getCoordinate().y);

                                myPlayer.removeStone(stoneModel);

                                if (!normalView.isCanDropTheStone()) {
                                    myPlayer.setNeedOpenStones(false);
                                }
                                normalView.setCanDropTheStone(true);
                                normalView.setOnTouchListener(null);
                                normalView.dropStone(game.getProcessedStraightSections().get(s).sections.get(stoneIndex), 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);

                                // No stone was taken, so the undo only holds the dropped stone and
                                // its row slot.
                                Undo undo = new Undo();
                                undo.droppedStoneModel = stoneModel;
                                undo.droppedSection = game.getProcessedStraightSections().get(s).sections.get(stoneIndex);

                                undo.takenStoneModel = null;
                                undo.takenSection = null;

                                myPlayer.setUndo(undo);

                                return;
                            }

                            continue;
                        }
                    }
                } else if (ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(group, stoneModel) && game.getProcessedStraightSections().get(s).groupType == 2) {
                    // Set handling mirrors the computer pass: the start slot comes from the first
                    // real number, capped at 9.
                    ArrayList<StoneModel> preStones = group.stones;
                    int finalSection = 1;

                    for (int k = 0; k < preStones.size(); k++) {
                        StoneModel stone = preStones.get(k);
                        if (!stone.isJoker) {
                            finalSection = stone.number;
                            break;
                        }
                    }

                    // For example, a set of 4s starts at 3, and a set of 13s starts at 9.
                    if (finalSection < 11) {
                        finalSection -= 1;
                    } else {
                        finalSection = 9;
                    }

                    // A set of fewer than 4 stones takes the stone in its next slot, at start plus
                    // the set's size.
                    if (group.stones.size() != 4) {
                        StoneView normalView = (StoneView) game.getStoneView(stoneModel);

                        if (normalView != null && normalView.getSection() != null) {

                            // The one-stone refusal here runs only after the view and its section
                            // have been found.
                            if (isJustOneStone) {
                                BaseGameActivity.showToast(activity, "Tek taş atılmak zorundadır!", Toast.LENGTH_LONG);
                                return;
                            }

                            // With three 9s, the start is 8 and the new stone goes to section 8 +
                            // 3 = 11.
                            game.getProcessedStraightSections().get(s).sections.get(preStones.size() + finalSection).addStone(stoneModel);
                            game.getSections().get(normalView.getSection().getIndex()).removeStone(stoneModel);
                            normalView.setSection(game.getProcessedStraightSections().get(s).sections.get(preStones.size() + finalSection));
                            normalView.setStartX(game.getProcessedStraightSections().get(s).sections.get(preStones.size() + finalSection).getCoordinate().x);
                            normalView.setStartY(game.getProcessedStraightSections().get(s).sections.get(preStones.size() + finalSection).getCoordinate().y);

                            myPlayer.removeStone(stoneModel);

                            if (!normalView.isCanDropTheStone()) {
                                myPlayer.setNeedOpenStones(false);
                            }
                            normalView.setCanDropTheStone(true);
                            normalView.setOnTouchListener(null);
                            normalView.dropStone(game.getProcessedStraightSections().get(s).sections.get(preStones.size() + finalSection), 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);

                            // The undo's section is the same slot the stone was dropped into.
                            Undo undo = new Undo();
                            undo.droppedStoneModel = stoneModel;
                            undo.droppedSection = game.getProcessedStraightSections().get(s).sections.get(finalSection + preStones.size());

                            undo.takenStoneModel = null;
                            undo.takenSection = null;

                            myPlayer.setUndo(undo);

                            return;
                        } else {
                            continue;
                        }

                    } else {
                        // A full set only accepts a real stone, which replaces the set's joker; a
                        // joker is never placed on a full set.
                        if (!stoneModel.isJoker) {
                            StoneModel jokerModel = null;
                            int jokerIndex = -1;
                            for (int k = 0; k < group.stones.size(); k++) {
                                if (group.stones.get(k).isJoker) {
                                    jokerIndex = k;
                                    jokerModel = group.stones.get(k);
                                    break;
                                }
                            }


                            // The joker's section is the start slot plus the joker's position in
                            // the group.
                            Section normalSection = game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex);
                            if (normalSection.getStones().size() > 0 && normalSection.getStones().get(0).isJoker) {
                                int index = -1;
                                for (int k = Section.OWN_SECTION_START_ID; k < game.getSections().size(); k++) {
                                    if (game.getSections().get(k).getStones().size() == 0) {
                                        index = k;
                                        break;
                                    }
                                }

                                // The joker returns to the first empty rack section and is scaled
                                // to rack size.
                                StoneView jokerView = (StoneView) game.getStoneView(jokerModel);

                                game.getSections().get(index).addStone(jokerModel);
                                game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex).removeStone(0);

                                jokerView.setSection(game.getSections().get(index));
                                jokerView.setStartX(game.getSections().get(index).getCoordinate().x);
                                jokerView.setStartY(game.getSections().get(index).getCoordinate().y);

                                myPlayer.addStone(jokerModel);

                                jokerView.setCanDropTheStone(true);
                                jokerView.setOnTouchListener(jokerView);
                                jokerView.dropStone(game.getSections().get(index), 0, (float) game.getStoneHeight() / game.getProcessedStoneHeight(), false);


                                // The real stone leaves its rack section through removeStone(0)
                                // and takes the joker's place in the set.
                                StoneView normalView = (StoneView) game.getStoneView(stoneModel);

                                game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex).addStone(stoneModel);
                                game.getSections().get(normalView.getSection().getIndex()).removeStone(0);
                                normalView.setSection(game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex));
                                normalView.setStartX(game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex).getCoordinate().x);
                                normalView.setStartY(game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex).getCoordinate().y);

                                myPlayer.removeStone(stoneModel);

                                if (!normalView.isCanDropTheStone()) {
                                    myPlayer.setNeedOpenStones(false);
                                }
                                normalView.setCanDropTheStone(true);
                                normalView.setOnTouchListener(null);
                                normalView.dropStone(normalSection, 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);

                                // The stored undo covers both halves of the swap, so tryHasUndo
                                // can reverse it in one step.
                                Undo undo = new Undo();
                                undo.droppedStoneModel = stoneModel;
                                undo.droppedSection = game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex);

                                undo.takenStoneModel = jokerModel;
                                undo.takenSection = game.getProcessedStraightSections().get(s).sections.get(finalSection + jokerIndex);

                                myPlayer.setUndo(undo);

                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a stone the own player drops onto one particular row. isDoubleSections picks a twin
     * row or a straight row, section is that row's index, and dropIndex only matters when a joker
     * is added to a run. Returns true after one move with an Undo, or false after a toast.
     */
    public static boolean processStoneThisLine(Context context, BaseOkeyGame game, boolean isDoubleSections, int section, int dropIndex, StoneModel stoneModel) {
        ArrayList<StoneModel> myStones = game.getPlayers().get(OkeyGame.OWN_TURN).getStones();

        // Without an opened hand, a toast is shown and false is returned.
        if (game.getPlayers().get(OkeyGame.OWN_TURN).getOpenStonesStatus() == Player.NOT_OPENED_STONES) {
            BaseGameActivity.showToast(context, "Taş işlemek için el açmanız gerekir!", Toast.LENGTH_LONG);
            return false;
        }

        // With one stone left, additions are refused and joker swaps are still allowed, as in
        // processMyStones.
        boolean isJustOneStone = myStones.size() == 1;

        Log.d("GETSTONE METHOD CALL", "13");

        // Twin rows only accept a real stone that replaces a joker.
        if (isDoubleSections) {
            if (!stoneModel.isJoker) {
                // Only this row's group is checked, built by getProcessedGroup from the row's
                // sections.
                Group group = ProcessStonesUtils.getProcessedGroup(game.getProcessedTwinSections().get(section).sections);
                if (ProcessStonesUtils.checkIsStoneCanProcessTwin(group, stoneModel)) {
                    int index = -1;
                    for (int k = 0; k < group.stones.size(); k++) {
                        if (group.stones.get(k).isJoker) {
                            index = k;
                            break;
                        }
                    }

                    // A group without a joker falls through to the no-place toast at the end.
                    if (index > -1) {
                        Section jokerSection = game.getProcessedTwinSections().get(section).sections.get(index);
                        if (jokerSection.getStones().size() > 0 && jokerSection.getStones().get(0).isJoker) {
                            StoneModel jokerModel = jokerSection.getStones().get(0);
                            int positionToAddJoker = -1;
                            // The joker moves to the first empty rack section from
                            // OWN_SECTION_START_ID on.
                            for (int k = Section.OWN_SECTION_START_ID; k < game.getSections().size(); k++) {
                                if (game.getSections().get(k).getStones().size() == 0) {
                                    positionToAddJoker = k;
                                    break;
                                }
                            }

                            StoneView jokerView = (StoneView) game.getStoneView(jokerModel);

                            // The joker's model fills that rack section and leaves the row slot by
                            // position 0.
                            game.getSections().get(positionToAddJoker).addStone(jokerModel);
                            game.getProcessedTwinSections().get(section).sections.get(index).removeStone(0);

                            jokerView.setSection(game.getSections().get(positionToAddJoker));
                            jokerView.setStartX(game.getSections().get(positionToAddJoker).getCoordinate().x);
                            jokerView.setStartY(game.getSections().get(positionToAddJoker).getCoordinate().y);


                            game.getPlayers().get(OkeyGame.OWN_TURN).addStone(jokerModel);


                            jokerView.setCanDropTheStone(true);
                            jokerView.setOnTouchListener(jokerView);
                            jokerView.dropStone(game.getSections().get(positionToAddJoker), 0, (float) game.getStoneHeight() / game.getProcessedStoneHeight(), false);

                            // The dropped stone leaves its rack section by position 0 and takes
                            // the joker's slot.
                            StoneView stoneView = (StoneView) game.getStoneView(stoneModel);

                            game.getProcessedTwinSections().get(section).sections.get(index).addStone(stoneModel);
                            game.getSections().get(stoneView.getSection().getIndex()).removeStone(0);

                            stoneView.setSection(game.getProcessedTwinSections().get(section).sections.get(index));
                            stoneView.setStartX(game.getProcessedTwinSections().get(section).sections.get(index).getCoordinate().x);
                            stoneView.setStartY(game.getProcessedTwinSections().get(section).sections.get(index).getCoordinate().y);

                            // The stone leaves the player's list; its view then loses its touch
                            // listener and shrinks to table size.
                            game.getPlayers().get(OkeyGame.OWN_TURN).removeStone(stoneModel);

                            if (!stoneView.isCanDropTheStone()) {
                                game.getPlayers().get(OkeyGame.OWN_TURN).setNeedOpenStones(false);
                            }
                            stoneView.setCanDropTheStone(true);
                            stoneView.setOnTouchListener(null);
                            stoneView.dropStone(jokerSection, 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);

                            // Dropped and taken share the row slot, so undo returns the stone to
                            // the rack and the joker to the slot.
                            Undo undo = new Undo();
                            undo.droppedStoneModel = stoneModel;
                            undo.droppedSection = game.getProcessedTwinSections().get(section).sections.get(index);

                            undo.takenStoneModel = jokerModel;
                            undo.takenSection = game.getProcessedTwinSections().get(section).sections.get(index);

                            game.getPlayers().get(OkeyGame.OWN_TURN).setUndo(undo);

                            return true;
                        }
                    }
                }
            }
        } else {
            // Straight row: a run fit needs groupType 1 and a set fit needs groupType 2.
            Group group = ProcessStonesUtils.getProcessedGroup(game.getProcessedStraightSections().get(section).sections);
            if (ProcessStonesUtils.checkIsStoneCanProcessColorGroup(group, stoneModel) && game.getProcessedStraightSections().get(section).groupType == 1) {
                // A real stone goes to the slot of its number. It swaps out a joker when the slot
                // starts with one and is added directly otherwise.
                if (!stoneModel.isJoker) {
                    int stoneIndex = stoneModel.number - 1;

                    Section normalSection = game.getProcessedStraightSections().get(section).sections.get(stoneIndex);
                    // A joker in the target slot means a swap, which keeps the hand size and needs
                    // no one-stone check.
                    if (normalSection.getStones().size() > 0 && normalSection.getStones().get(0).isJoker) {

                        StoneModel jokerModel = normalSection.getStones().get(0);

                        int position = -1;
                        for (int k = Section.OWN_SECTION_START_ID; k < game.getSections().size(); k++) {
                            if (game.getSections().get(k).getStones().size() == 0) {
                                position = k;
                                break;
                            }
                        }

                        StoneView jokerView = (StoneView) game.getStoneView(jokerModel);

                        game.getSections().get(position).addStone(jokerModel);
                        game.getProcessedStraightSections().get(section).sections.get(stoneIndex).removeStone(0);

                        jokerView.setSection(game.getSections().get(position));
                        jokerView.setStartX(game.getSections().get(position).getCoordinate().x);
                        jokerView.setStartY(game.getSections().get(position).getCoordinate().y);


                        game.getPlayers().get(OkeyGame.OWN_TURN).addStone(jokerModel);


                        jokerView.setCanDropTheStone(true);
                        jokerView.setOnTouchListener(jokerView);
                        jokerView.dropStone(game.getSections().get(position), 0, (float) game.getStoneHeight() / game.getProcessedStoneHeight(), false);


                        // The real stone leaves its rack section by position 0 and fills the
                        // joker's former slot.
                        StoneView normalView = (StoneView) game.getStoneView(stoneModel);


                        game.getProcessedStraightSections().get(section).sections.get(stoneIndex).addStone(stoneModel);
                        game.getSections().get(normalView.getSection().getIndex()).removeStone(0);
                        normalView.setSection(game.getProcessedStraightSections().get(section).sections.get(stoneIndex));
                        normalView.setStartX(game.getProcessedStraightSections().get(section).sections.get(stoneIndex).getCoordinate().x);
                        normalView.setStartY(game.getProcessedStraightSections().get(section).sections.get(stoneIndex).getCoordinate().y);

                        game.getPlayers().get(OkeyGame.OWN_TURN).removeStone(stoneModel);

                        if (!normalView.isCanDropTheStone()) {
                            game.getPlayers().get(OkeyGame.OWN_TURN).setNeedOpenStones(false);
                        }
                        normalView.setCanDropTheStone(true);
                        normalView.setOnTouchListener(null);
                        normalView.dropStone(normalSection, 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);

                        // Both undo fields use the same slot, so the joker can be put back where
                        // the stone now sits.
                        Undo undo = new Undo();
                        undo.droppedStoneModel = stoneModel;
                        undo.droppedSection = game.getProcessedStraightSections().get(section).sections.get(stoneIndex);

                        undo.takenStoneModel = jokerModel;
                        undo.takenSection = game.getProcessedStraightSections().get(section).sections.get(stoneIndex);

                        game.getPlayers().get(OkeyGame.OWN_TURN).setUndo(undo);

                        return true;
                    } else {

                        // A plain addition would shrink the hand, so it is refused when only one
                        // stone remains.
                        if (isJustOneStone) {
                            BaseGameActivity.showToast(context, "Tek taş atılmak zorundadır!", Toast.LENGTH_LONG);
                            return false;
                        }

                        // The stone is removed from its rack section by identity and placed in the
                        // slot for its number.
                        StoneView normalView = (StoneView) game.getStoneView(stoneModel);

                        game.getProcessedStraightSections().get(section).sections.get(stoneIndex).addStone(stoneModel);
                        game.getSections().get(normalView.getSection().getIndex()).removeStone(stoneModel);
                        normalView.setSection(game.getProcessedStraightSections().get(section).sections.get(stoneIndex));
                        normalView.setStartX(game.getProcessedStraightSections().get(section).sections.get(stoneIndex).getCoordinate().x);
                        normalView.setStartY(game.getProcessedStraightSections().get(section).sections.get(stoneIndex).getCoordinate().y);

                        game.getPlayers().get(OkeyGame.OWN_TURN).removeStone(stoneModel);

                        if (!normalView.isCanDropTheStone()) {
                            game.getPlayers().get(OkeyGame.OWN_TURN).setNeedOpenStones(false);
                        }
                        normalView.setCanDropTheStone(true);
                        normalView.setOnTouchListener(null);
                        normalView.dropStone(game.getProcessedStraightSections().get(section).sections.get(stoneIndex), 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);

                        // A plain addition stores no taken stone.
                        Undo undo = new Undo();
                        undo.droppedStoneModel = stoneModel;
                        undo.droppedSection = game.getProcessedStraightSections().get(section).sections.get(stoneIndex);

                        undo.takenStoneModel = null;
                        undo.takenSection = null;

                        game.getPlayers().get(OkeyGame.OWN_TURN).setUndo(undo);

                        return true;
                    }
                } else {

                    // A joker added to a run is refused when one stone remains. Otherwise it goes
                    // to whichever end the drop position chooses.
                    if (isJustOneStone) {
                        BaseGameActivity.showToast(context, "Tek taş atılmak zorundadır!", Toast.LENGTH_LONG);
                        return false;
                    }

                    // lessCount is the run's first section: the first real stone's number, minus
                    // its position, minus one.
                    int lessCount = 0;
                    for (int k = 0; k < group.stones.size(); k++) {
                        StoneModel stone = group.stones.get(k);

                        if (!stone.isJoker) {
                            lessCount = stone.number - k - 1;
                            break;
                        }
                    }

                    // a joker dropped past the middle of the run goes to its end, otherwise to its start
                    int finalSection;
                    // The midpoint is size / 2 + lessCount in int division. For a run in sections
                    // 2 to 5 (size 4, lessCount 2) it is 4 / 2 + 2 = 4. A drop at 5 sends the
                    // joker to 4 + 2 = 6, and a drop at 4 sends it to 2 - 1 = 1.
                    if (dropIndex > group.stones.size() / 2 + lessCount) {
                        // A drop past the midpoint puts the joker at the end when that stays under
                        // 13, otherwise before the start, and gives -1 when both are off the row.
                        if (group.stones.size() + lessCount < 13)
                            finalSection = group.stones.size() + lessCount;
                        else {
                            finalSection = lessCount - 1;
                            if (finalSection <= -1)
                                finalSection = -1;
                        }
                    } else {
                        // A drop at or before the midpoint puts the joker before the start and
                        // falls back to the end. For a run in sections 0 to 3, this gives 0 - 1 =
                        // -1 first and then 4 + 0 = 4.
                        if ((finalSection = lessCount - 1) <= -1) {
                            if (group.stones.size() + lessCount < 13) {
                                finalSection = group.stones.size() + lessCount;
                            } else
                                finalSection = -1;
                        }
                    }

                    // A finalSection of -1 means the run has no room, and the method falls through
                    // to the no-place toast.
                    if (finalSection != -1) {
                        StoneView normalView = (StoneView) game.getStoneView(stoneModel);

                        // The joker moves into the chosen slot; its rack section drops it by
                        // identity.
                        game.getProcessedStraightSections().get(section).sections.get(finalSection).addStone(stoneModel);
                        game.getSections().get(normalView.getSection().getIndex()).removeStone(stoneModel);
                        normalView.setSection(game.getProcessedStraightSections().get(section).sections.get(finalSection));
                        normalView.setStartX(game.getProcessedStraightSections().get(section).sections.get(finalSection).getCoordinate().x);
                        normalView.setStartY(game.getProcessedStraightSections().get(section).sections.get(finalSection).getCoordinate().y);

                        game.getPlayers().get(OkeyGame.OWN_TURN).removeStone(stoneModel);

                        if (!normalView.isCanDropTheStone()) {
                            game.getPlayers().get(OkeyGame.OWN_TURN).setNeedOpenStones(false);
                        }
                        normalView.setCanDropTheStone(true);
                        normalView.setOnTouchListener(null);
                        normalView.dropStone(game.getProcessedStraightSections().get(section).sections.get(finalSection), 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);

                        Undo undo = new Undo();
                        undo.droppedStoneModel = stoneModel;
                        undo.droppedSection = game.getProcessedStraightSections().get(section).sections.get(finalSection);

                        undo.takenStoneModel = null;
                        undo.takenSection = null;

                        game.getPlayers().get(OkeyGame.OWN_TURN).setUndo(undo);

                        return true;
                    }
                }
            }
            else if (ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(group, stoneModel) && game.getProcessedStraightSections().get(section).groupType == 2) {
                // Set rows use the same start slot rule as the other paths: number - 1 below 11,
                // otherwise 9.
                ArrayList<StoneModel> preStones = group.stones;
                int finalSection = 1;

                for (int k = 0; k < preStones.size(); k++) {
                    StoneModel stone = preStones.get(k);
                    if (!stone.isJoker) {
                        finalSection = stone.number;
                        break;
                    }
                }

                // A set of 3s starts at 2, and sets of 11, 12 or 13 all start at 9.
                if (finalSection < 11) {
                    finalSection -= 1;
                } else {
                    finalSection = 9;
                }

                // A set of fewer than 4 takes the stone, joker or real, in its next slot. This is
                // refused when only one stone remains.
                if (group.stones.size() != 4) {
                    if (isJustOneStone) {
                        BaseGameActivity.showToast(context, "Tek taş atılmak zorundadır!", Toast.LENGTH_LONG);
                        return false;
                    }

                    StoneView normalView = (StoneView) game.getStoneView(stoneModel);

                    // For two 5s, the start is 4 and the new stone goes to 4 + 2 = 6.
                    game.getProcessedStraightSections().get(section).sections.get(preStones.size() + finalSection).addStone(stoneModel);
                    game.getSections().get(normalView.getSection().getIndex()).removeStone(stoneModel);
                    normalView.setSection(game.getProcessedStraightSections().get(section).sections.get(preStones.size() + finalSection));
                    normalView.setStartX(game.getProcessedStraightSections().get(section).sections.get(preStones.size() + finalSection).getCoordinate().x);
                    normalView.setStartY(game.getProcessedStraightSections().get(section).sections.get(preStones.size() + finalSection).getCoordinate().y);

                    game.getPlayers().get(OkeyGame.OWN_TURN).removeStone(stoneModel);

                    if (!normalView.isCanDropTheStone()) {
                        game.getPlayers().get(OkeyGame.OWN_TURN).setNeedOpenStones(false);
                    }
                    normalView.setCanDropTheStone(true);
                    normalView.setOnTouchListener(null);
                    normalView.dropStone(game.getProcessedStraightSections().get(section).sections.get(preStones.size() + finalSection), 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);

                    Undo undo = new Undo();
                    undo.droppedStoneModel = stoneModel;
                    undo.droppedSection = game.getProcessedStraightSections().get(section).sections.get(finalSection + preStones.size());

                    undo.takenStoneModel = null;
                    undo.takenSection = null;

                    game.getPlayers().get(OkeyGame.OWN_TURN).setUndo(undo);

                    return true;
                } else {
                    // A full set only takes a real stone that can replace its joker. A joker
                    // dropped here, or a stone whose target slot holds no joker, ends with the
                    // toast.
                    if (!stoneModel.isJoker) {
                        StoneModel jokerModel = null;
                        int jokerIndex = -1;
                        for (int k = 0; k < group.stones.size(); k++) {
                            if (group.stones.get(k).isJoker) {
                                jokerIndex = k;
                                jokerModel = group.stones.get(k);
                                break;
                            }
                        }


                        // The joker's slot is the start plus the joker's position in the group.
                        Section normalSection = game.getProcessedStraightSections().get(section).sections.get(finalSection + jokerIndex);
                        if (normalSection.getStones().size() > 0 && normalSection.getStones().get(0).isJoker) {
                            int index = -1;
                            for (int k = Section.OWN_SECTION_START_ID; k < game.getSections().size(); k++) {
                                if (game.getSections().get(k).getStones().size() == 0) {
                                    index = k;
                                    break;
                                }
                            }

                            // The joker returns to the first empty rack section, is scaled to rack
                            // size and becomes touchable again.
                            StoneView jokerView = (StoneView) game.getStoneView(jokerModel);

                            game.getSections().get(index).addStone(jokerModel);
                            game.getProcessedStraightSections().get(section).sections.get(finalSection + jokerIndex).removeStone(0);

                            jokerView.setSection(game.getSections().get(index));
                            jokerView.setStartX(game.getSections().get(index).getCoordinate().x);
                            jokerView.setStartY(game.getSections().get(index).getCoordinate().y);

                            game.getPlayers().get(OkeyGame.OWN_TURN).addStone(jokerModel);

                            jokerView.setCanDropTheStone(true);
                            jokerView.setOnTouchListener(jokerView);
                            jokerView.dropStone(game.getSections().get(index), 0, (float) game.getStoneHeight() / game.getProcessedStoneHeight(), false);


                            // The dropped stone leaves its rack section by position 0 and fills
                            // the joker's former slot.
                            StoneView normalView = (StoneView) game.getStoneView(stoneModel);

                            game.getProcessedStraightSections().get(section).sections.get(finalSection + jokerIndex).addStone(stoneModel);
                            game.getSections().get(normalView.getSection().getIndex()).removeStone(0);
                            normalView.setSection(game.getProcessedStraightSections().get(section).sections.get(finalSection + jokerIndex));
                            normalView.setStartX(game.getProcessedStraightSections().get(section).sections.get(finalSection + jokerIndex).getCoordinate().x);
                            normalView.setStartY(game.getProcessedStraightSections().get(section).sections.get(finalSection + jokerIndex).getCoordinate().y);

                            game.getPlayers().get(OkeyGame.OWN_TURN).removeStone(stoneModel);

                            if (!normalView.isCanDropTheStone()) {
                                game.getPlayers().get(OkeyGame.OWN_TURN).setNeedOpenStones(false);
                            }
                            normalView.setCanDropTheStone(true);
                            normalView.setOnTouchListener(null);
                            normalView.dropStone(normalSection, 0, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);

                            // The undo records both stones against the same slot.
                            Undo undo = new Undo();
                            undo.droppedStoneModel = stoneModel;
                            undo.droppedSection = game.getProcessedStraightSections().get(section).sections.get(finalSection + jokerIndex);

                            undo.takenStoneModel = jokerModel;
                            undo.takenSection = game.getProcessedStraightSections().get(section).sections.get(finalSection + jokerIndex);

                            game.getPlayers().get(OkeyGame.OWN_TURN).setUndo(undo);

                            return true;
                        }
                    }
                }
            }
        }

        // Reached whenever no branch returned. A toast is shown and false tells the caller that
        // nothing moved.
        BaseGameActivity.showToast(context, "Taş işlenecek uygun yer yok!", Toast.LENGTH_LONG);
        return false;
    }

    /**
     * Refreshes the marker dots on the own player's stones. Every dot is hidden first; then a dot
     * is shown on each stone that fits any twin row or a straight row of matching type.
     */
    public static void signWhichStonesCanProcess(BaseOkeyGame game) {
        // Works on a copy of the own player's stones, and stones without a view are skipped.
        ArrayList<StoneModel> myStones = new ArrayList<>();
        myStones.addAll(game.getPlayers().get(OkeyGame.OWN_TURN).getStones());

        // Hiding all dots first means a stone that no longer fits anywhere loses its mark.
        for (int j = 0; j < myStones.size(); j++) {
            BaseStoneView stoneView = game.getStoneView(myStones.get(j));
            if (stoneView != null) {
                stoneView.setDotInVisible();
            }
        }

        // Each stone is checked against every twin group. A stone that fits several rows is simply
        // marked again.
        for (int j = 0; j < myStones.size(); j++) {
            StoneModel stoneModel = myStones.get(j);
            ArrayList<Group> processedGroups = ProcessStonesUtils.getProcessedGroups(game.getProcessedTwinSections());
            for (int i = 0; i < processedGroups.size(); i++) {
                Group group = processedGroups.get(i);
                if (ProcessStonesUtils.checkIsStoneCanProcessTwin(group, stoneModel)) {
                    BaseStoneView stoneView = game.getStoneView(stoneModel);
                    if (stoneView != null) {
                        stoneView.setDotVisible();
                    }
                }
            }
        }

        // The straight rows apply the same groupType rule as canStoneProcess: a run fit on type 1
        // and a set fit on type 2.
        for (int j = 0; j < myStones.size(); j++) {
            StoneModel stoneModel = myStones.get(j);
            ArrayList<Group> processedGroups = ProcessStonesUtils.getProcessedGroups(game.getProcessedStraightSections());
            for (int i = 0; i < processedGroups.size(); i++) {
                Group group = processedGroups.get(i);
                if (ProcessStonesUtils.checkIsStoneCanProcessColorGroup(group, stoneModel) && game.getProcessedStraightSections().get(i).groupType == 1) {
                    BaseStoneView stoneView = game.getStoneView(stoneModel);
                    if (stoneView != null) {
                        stoneView.setDotVisible();
                    }

                } else if (ProcessStonesUtils.checkIsStoneCanProcessNumberGroup(group, stoneModel) && game.getProcessedStraightSections().get(i).groupType == 2) {
                    BaseStoneView stoneView = game.getStoneView(stoneModel);
                    if (stoneView != null) {
                        stoneView.setDotVisible();
                    }
                }
            }
        }

    }

    /**
     * Reverses the last move stored on the player at index 0. It then clears that undo in every
     * case and refreshes the dots after a delay.
     */
    public static void tryHasUndo(BaseOkeyGame game) {
        ArrayList<Player> players = game.getPlayers();

        // With no players there is nothing to undo or refresh.
        if (players.size() == 0) {
            return;
        }

        // A null undo skips straight to clearing and refreshing.
        Undo undo = players.get(0).getUndo();

        // moves the last processed stone back to the rack and restores a taken joker
        if (undo != null) {
            ArrayList<Section> sections = game.getSections();
            // The returned stone goes to the first empty rack section from OWN_SECTION_START_ID
            // on.
            int position = -1;
            for (int d = Section.OWN_SECTION_START_ID; d < sections.size(); d++) {
                if (sections.get(d).getStones().size() == 0) {
                    position = d;
                    break;
                }
            }

            // The undo fields were set by the move methods; a swap stores the same row section as
            // both dropped and taken.
            StoneModel definedDroppedStoneModel = undo.droppedStoneModel;
            Section definedDroppedSection = undo.droppedSection;
            // Both dropped fields must be set and the stone must still have a view. Otherwise no
            // stone moves, but the undo is still cleared below.
            if (definedDroppedStoneModel != null && definedDroppedSection != null) {
                StoneView normalView = (StoneView) game.getStoneView(definedDroppedStoneModel);
                if (normalView != null) {
                    // The stone joins the rack section, leaves its row section by identity, and
                    // its view is retargeted to the rack position.
                    game.getSections().get(position).addStone(definedDroppedStoneModel);
                    definedDroppedSection.removeStone(definedDroppedStoneModel);
                    normalView.setSection(game.getSections().get(position));
                    normalView.setStartX(game.getSections().get(position).getCoordinate().x);
                    normalView.setStartY(game.getSections().get(position).getCoordinate().y);

                    // The stone is back in the hand, and the player's need-open flag is set to
                    // false.
                    players.get(0).addStone(definedDroppedStoneModel);
                    players.get(0).setNeedOpenStones(false);

                    // The stone can be dragged again and grows back to rack size with stoneHeight
                    // / processedStoneHeight.
                    normalView.setCanDropTheStone(true);
                    normalView.setOnTouchListener(normalView);
                    normalView.dropStone(game.getSections().get(position), 0, (float) game.getStoneHeight() / game.getProcessedStoneHeight(), false);

                    // For a swap, the taken joker goes back to the row slot it came from.
                    StoneModel definedTakenStoneModel = undo.takenStoneModel;
                    Section definedTakenSection = undo.takenSection;

                    // This runs after the dropped stone has left the slot, so for a swap the slot
                    // ends up holding only the joker again.
                    if (definedTakenSection != null && definedTakenStoneModel != null) {
                        StoneView jokerView = (StoneView) game.getStoneView(definedTakenStoneModel);
                        if (jokerView != null) {
                            // The joker's current rack section loses its first stone through
                            // removeStone(0).
                            definedTakenSection.addStone(definedTakenStoneModel);
                            jokerView.getSection().removeStone(0);
                            jokerView.setSection(definedTakenSection);
                            jokerView.setStartX(definedTakenSection.getCoordinate().x);
                            jokerView.setStartY(definedTakenSection.getCoordinate().y);

                            players.get(0).removeStone(definedTakenStoneModel);

                            // The restored joker loses its touch listener and shrinks back to
                            // table size, like any stone on a row.
                            jokerView.setOnTouchListener(null);
                            jokerView.setCanDropTheStone(true);
                            jokerView.dropStone(definedTakenSection, 1, (float) game.getProcessedStoneHeight() / game.getStoneHeight(), false);
                        }
                    }
                }
            }
        }

        // The undo is cleared whatever happened above, so only one step can ever be undone.
        players.get(0).setUndo(null);

        // The dots are refreshed 300 ms later through a Handler bound to the calling thread's
        // Looper, not right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                signWhichStonesCanProcess(game);
            }
        }, 300);
    }
}
