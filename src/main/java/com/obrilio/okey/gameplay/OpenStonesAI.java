/*
 * Moves groups of stones from a hand onto the shared opened-stone rows of an Okey table. There are
 * four static entry points. openStraightGroupedStones and openTwinGroupedStones report each
 * refusal with a toast and move the stone views that already exist.
 * openCompetitorStraightGroupedStones and openCompetitorTwinGroupedStones refuse silently and
 * create new StoneViews instead. Every entry point finds candidate groups, makes sure at least one
 * stone stays outside them, checks the first-opening threshold kept on BaseOkeyGame (storing a new
 * one when the Katlamalı preference is on), updates the player's open status, and then places each
 * group into the first suitable row of getProcessedStraightSections or getProcessedTwinSections.
 * Any call that places at least one group ends with ProcessStonesAI.signWhichStonesCanProcess.
 */
package com.obrilio.okey.gameplay;

import android.content.Context;
import android.util.Log;

import com.obrilio.okey.OkeyActivity;
import com.obrilio.okey.R;
import com.obrilio.okey.base.BaseGameActivity;
import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.components.StoneView;
import com.obrilio.okey.model.Group;
import com.obrilio.okey.model.Player;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.StoneModel;
import com.obrilio.okey.okey.OkeyGame;
import com.obrilio.okey.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Has only static methods and no fields. Every method works on the BaseOkeyGame and Player passed
 * in, and casts context to OkeyActivity wherever it reports achievements or opening status.
 */
public class OpenStonesAI {

    /**
     * Opens the player's straight groups onto rows of getProcessedStraightSections. These checks
     * run in order, and each failure shows a toast and returns before any stone moves: groups
     * exist, a stone stays out of them, the drawn stone is among them when required, and the
     * first-opening value threshold is met or the player has not already opened twins.
     */
    public static void openStraightGroupedStones( Context context, BaseOkeyGame baseOkeyGame, Player player ) {

        // These values are read once, up front. The placement loop below can clear needOpenStones
        // on the player, but the checks here use the values from before the call.
        boolean needOpenStones = player.isNeedOpenStones();
        StoneModel lastStone = player.getLastStoneModel();
        int openStonesStatus = player.getOpenStonesStatus();
        ArrayList<StoneModel> playerStones = player.getStones();

        ArrayList<Group> groupStones;
        // The OWN_TURN player's groups come from the board sections through getMyGroups with
        // false; openTwinGroupedStones passes true. Any other turn builds them from the player's
        // stones through getStraightGroups with 3 as its last argument.
        if( player.getTurn() == OkeyGame.OWN_TURN ) {
            groupStones = GroupStonesAI.getMyGroups( baseOkeyGame.getSections(), false );
        }
        else {
            groupStones = GroupStonesAI.getStraightGroups( playerStones, true, 3 );
        }

        // With no candidate group there is nothing to open, so the call ends before any state is
        // touched.
        if( groupStones.size() == 0 ) {
            BaseGameActivity.showToast( context, "Açılacak seri yok!", 1 );
            return;
        }

        // generateUnGroupedGroup collects the player's stones that groupStones does not cover. An
        // empty result means the opening would leave no stone to throw, so the call is refused.
        Group unGroupStones = GroupUtils.generateUnGroupedGroup( playerStones, groupStones );
        if( unGroupStones.stones.size() == 0 ) {
            BaseGameActivity.showToast( context, "Tek taş atılmak zorundadır!", 1 );
            return;
        }

        // When the player has to open the stone just taken and that stone is known, the flattened
        // group stones must contain it; otherwise the whole opening is refused.
        if( needOpenStones && lastStone != null ) {
            ArrayList<StoneModel> groupStonesList = GroupUtils.getGroupStones( groupStones );

            if( !groupStonesList.contains( lastStone ) ) {
                BaseGameActivity.showToast( context, "Yerden çekilen taşı açmalısın yada işlemelisin!", 1 );
                return;
            }
        }

        int groupTotalValue = 0;
        // The threshold applies only to a first opening. Grouping exactly TOTAL_STONE_PER_HAND
        // stones marks the first shoot finished, which waives it. Otherwise the summed group value
        // must be strictly greater than getOpenStonesTotalCount: with 100 stored, a total of 100
        // is refused and 101 passes.
        if( openStonesStatus == Player.NOT_OPENED_STONES ) {
            int stonesCount = GroupUtils.getGroupStones( groupStones ).size();
            if( stonesCount == BaseOkeyGame.TOTAL_STONE_PER_HAND ){
                player.setFirstShootFinish( true );
            }

            groupTotalValue = GroupStonesAI.getTotalValueOfGroups( groupStones );
            if( !player.isFirstShootFinish() && groupTotalValue <= baseOkeyGame.getOpenStonesTotalCount() ) {
                BaseGameActivity.showToast( context, "Serilerin toplamı en az " + ( baseOkeyGame.getOpenStonesTotalCount() + 1 ) + " olmalı!", 1 );
                return;
            }
        }
        else if( openStonesStatus == Player.TWIN_OPENED_STONES ) {
            // A player who already opened twins may not open straight groups.
            BaseGameActivity.showToast( context, "Çift seriler açmak zorundasınız!", 1 );
            return;
        }

        // This check runs before setOpenStonesStatus below, which would otherwise make it fail.
        // With the Katlamalı preference on, this opening's total becomes the new stored threshold,
        // so the next first opening has to beat it. With the preference off, the stored value
        // stays as it was.
        if( player.getOpenStonesStatus() == Player.NOT_OPENED_STONES ) { // first shoot

            if( PreferencesUtils.getPreferredKatlamalı( context ) )
                baseOkeyGame.setOpenStonesTotalCount( groupTotalValue );
        }

        // Every path that reaches here sets STRAIGHT_OPENED_STONES before any group is placed. The
        // status stays set even if no row ends up accepting a group.
        player.setOpenStonesStatus( Player.STRAIGHT_OPENED_STONES );

        ((OkeyActivity)context).unlockAchievement( context.getString( R.string.welcome_okey ), 5 );
        ((OkeyActivity)context).incrementAchievement( context.getString( R.string.welcome_okey ), 200 );

        Log.d( "GETSTONE METHOD CALL", "1" );

        // Counts the groups actually placed in this call. It is passed to each dropStone, and the
        // final step runs only when it is positive.
        int openedGroupCount = 0;

        // Each group is tried against the rows in order and placed in the first row that accepts
        // it. The break after placement moves on to the next group, so one group never fills two
        // rows. A group that no row accepts stays in the hand.
        for( int i = 0; i < groupStones.size(); i++ )
        {
            Group group = groupStones.get(i);

            for( int j = 0; j < baseOkeyGame.getProcessedStraightSections().size(); j++ ) {
                int groupIndex = j;

                // daha önceden taş açıldı ise veya daha önceden seri açıldı ise
                boolean canOpenInRow = false;

                ArrayList<Section> straightSection = baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections;
                // A row counts as occupied when any of its sections holds at least one stone.
                boolean isThereStonesIn = false;
                for( int k = 0; k < straightSection.size(); k++ ) {
                    if( straightSection.get( k ).getStones().size() > 0 ) {
                        isThereStonesIn = true;
                        break;
                    }
                }

                // Occupied rows are skipped until the game's total opened group count reaches 26.
                // From then on, an occupied row may still take a same-colour group whose numbers
                // do not overlap its own.
                if( isThereStonesIn && baseOkeyGame.getTotalOpenedGroupCount() < 26 ) {
                    continue;
                }

                {
                    ArrayList<StoneModel> groupStonesList = group.stones;
                    // A group that only passes the same-colour check when read backwards is
                    // reversed in place, so group.stones itself keeps the order that passed and
                    // placement walks it that way.
                    boolean isSameColor = ColorGroupGenerator.isGroupBySameColor( groupStonesList, 3 );

                    if( ! isSameColor ) {
                        ArrayList<StoneModel> reverseList = new ArrayList<>();
                        reverseList.addAll( groupStonesList );
                        Collections.reverse( reverseList );
                        isSameColor = ColorGroupGenerator.isGroupBySameColor( reverseList, 3 );
                        reverseList.clear();

                        if( isSameColor ) {
                            Collections.reverse( groupStonesList );
                        }
                    }

                    if( isSameColor ) {
                        // The start number is backed out from the first non-joker, as its number
                        // minus its position. For [joker, 5, 6] that gives 5 - 1 = 4, so the run
                        // spans 4..6. A group made only of jokers keeps the default 1.
                        int startNumberOfGroup = 1;
                        for( int l = 0; l < groupStonesList.size(); l++ ) {
                            StoneModel stoneModel = groupStonesList.get( l );
                            if( !stoneModel.isJoker ) {
                                startNumberOfGroup = stoneModel.number - l;
                                break;
                            }
                        }

                        // The end is start plus size minus one: a run of 3 starting at 4 ends at
                        // 6.
                        int endNumberOfGroup = startNumberOfGroup + groupStonesList.size() - 1;

                        // An empty row always accepts a same-colour group. Because of the earlier
                        // skip, an occupied row reaches this point only with 26 or more opened
                        // groups, so the inner else does the colour and range comparison.
                        if( !isThereStonesIn ) { // can process
                            canOpenInRow = true;
                        }
                        else {
                            if( baseOkeyGame.getTotalOpenedGroupCount() < 26 ) { // horizontal has stones and can't add
                                continue;
                            }
                            else {
                                // getProcessedGroup reads the stones already in the row as one
                                // group. The new group is refused unless that row group is itself
                                // same-colour and has the same getGroupColor value as the new
                                // group.
                                Group sectionGroup = ProcessStonesUtils.getProcessedGroup( straightSection );
                                boolean isSectionGroupSameColor = ColorGroupGenerator.isGroupBySameColor( sectionGroup.stones, 3 );
                                int sectionGroupColor = ColorGroupGenerator.getGroupColor( sectionGroup.stones );
                                int groupStoneColor = ColorGroupGenerator.getGroupColor( groupStonesList );

                                if( !isSectionGroupSameColor || groupStoneColor != sectionGroupColor ) {
                                    canOpenInRow = false;
                                    continue;
                                }
                                // İstenilen grubu yatay dizilimde işleyebilir miyiz?

                                int startNumberOfHor = 1;
                                // Same position-based start as for the new group, applied to the
                                // stones already in the row.
                                for( int l = 0; l < sectionGroup.stones.size(); l++ ) {
                                    StoneModel stoneModel = sectionGroup.stones.get( l );
                                    if( !stoneModel.isJoker ) {
                                        startNumberOfHor = stoneModel.number - l;
                                        break;
                                    }
                                }

                                int endNumberHor = startNumberOfHor + sectionGroup.stones.size() - 1;

                                // Accepts only when the two number ranges do not overlap. A group
                                // 4..6 against a row 8..10 passes because 8 > 6, while 4..6
                                // against 6..8 fails because neither start exceeds the other
                                // range's end.
                                if( startNumberOfGroup > endNumberHor || startNumberOfHor > endNumberOfGroup ) {
                                    // sorunsuz açılımlar
                                    canOpenInRow = true;
                                }
                            }
                        }

                        if( canOpenInRow ) {
                            // open stones
                            baseOkeyGame.increaseTotalOpenedGroupCount();

                            // groupType 1 is set for a row opened with a same-colour run. The
                            // other branch sets 2, and twin rows get 3.
                            baseOkeyGame.getProcessedStraightSections().get( groupIndex ).groupType = 1;
                            for( int l = 0; l < groupStonesList.size(); l++ ) {
                                StoneModel currentGroupStone = groupStonesList.get( l );

                                StoneView stoneView = (StoneView) baseOkeyGame.getStoneView( currentGroupStone );

                                // The section index is the stone's number minus one: with start 4
                                // the stones land at indices 3, 4 and 5. The index depends only on
                                // the number, so the same number always takes the same index in
                                // any straight row.
                                baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumberOfGroup + l - 1 ).addStone( currentGroupStone );
                                // The stone leaves the hand section its view points to at this
                                // moment. This has to happen before setSection repoints the view,
                                // or the lookup would find the new row section instead.
                                baseOkeyGame.getSections().get( stoneView.getSection().getIndex() ).removeStone( currentGroupStone );

                                stoneView.setSection( baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumberOfGroup + l - 1 ) );
                                stoneView.setStartX( baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumberOfGroup + l - 1 ).getCoordinate().x );
                                stoneView.setStartY( baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumberOfGroup + l - 1 ).getCoordinate().y );

                                // The stone also leaves the player's own stone list, so it is no
                                // longer counted in the hand.
                                player.removeStone( currentGroupStone );

                                if( ! stoneView.isCanDropTheStone() ) // yerden çekilen taşın açılıp açılmadığı sorgulanıyor.
                                    player.setNeedOpenStones( false );

                                // Once placed, the view is marked droppable and its touch listener
                                // is removed, so it no longer handles touches through that
                                // listener.
                                stoneView.setCanDropTheStone( true );
                                stoneView.setOnTouchListener( null );
                                // dropStone moves the view to the row section, scaled by processed
                                // stone height over normal stone height (30 over 60 gives 0.5),
                                // and receives the number of groups already opened in this call.
                                stoneView.dropStone( baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumberOfGroup + l - 1 ), openedGroupCount, (float)baseOkeyGame.getProcessedStoneHeight() / (float)baseOkeyGame.getStoneHeight(), false );
                            }

                            openedGroupCount++;

                            // Leaves the row loop once the group has been placed.
                            break;
                        }
                    }
                    else if( ! isThereStonesIn ) {
                        // Groups that fail the same-colour check go only to an empty row. Their
                        // start comes from the first non-joker's number itself, without
                        // subtracting its position.
                        int startNumber = 1;
                        for( int l = 0; l < groupStonesList.size(); l++ ) {
                            if( ! groupStonesList.get( l ).isJoker ) {
                                startNumber = groupStonesList.get( l ).number;
                                break;
                            }
                        }

                        // numbers from 11 up are placed from index 9 so the group fits in the row
                        if( startNumber < 11 ) {
                            // A first number of 7 starts at index 6. A first number of 12 is moved
                            // to index 9, so a group of four takes indices 9 to 12.
                            startNumber = startNumber - 1;
                        }
                        else {
                            startNumber = 9;
                        }

                        baseOkeyGame.increaseTotalOpenedGroupCount();

                        // groupType 2 marks a row opened with a group that is not a single-colour
                        // run.
                        baseOkeyGame.getProcessedStraightSections().get( groupIndex ).groupType = 2;
                        for( int l = 0; l < groupStonesList.size(); l++ ) {
                            StoneModel currentGroupStone = groupStonesList.get( l );
                            StoneView stoneView = (StoneView) baseOkeyGame.getStoneView( currentGroupStone );

                            // Stones fill consecutive sections from startNumber, in group order.
                            baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumber + l ).addStone( currentGroupStone );
                            baseOkeyGame.getSections().get( stoneView.getSection().getIndex() ).removeStone( currentGroupStone );

                            stoneView.setSection( baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumber + l ) );
                            stoneView.setStartX( baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumber + l ).getCoordinate().x );
                            stoneView.setStartY( baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumber + l ).getCoordinate().y );

                            player.removeStone( currentGroupStone );

                            if( !stoneView.isCanDropTheStone() )
                                player.setNeedOpenStones( false );
                            stoneView.setCanDropTheStone( true );

                            stoneView.setOnTouchListener( null );
                            stoneView.dropStone( baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumber + l ), openedGroupCount, (float)baseOkeyGame.getProcessedStoneHeight() / (float)baseOkeyGame.getStoneHeight(), false );
                        }

                        openedGroupCount++;

                        break;
                    }
                }
            }
        }

        // Runs only when something was placed. The undo of the OWN_TURN player is cleared
        // whichever player opened, and signWhichStonesCanProcess recomputes its marks for the
        // board.
        if( openedGroupCount > 0 ) {
            baseOkeyGame.getPlayers().get( OkeyGame.OWN_TURN ).setUndo( null );
            ProcessStonesAI.signWhichStonesCanProcess( baseOkeyGame );
        }
    }

    /**
     * Opens twin groups found on the board sections through getMyGroups with true, placing them
     * into empty rows of getProcessedTwinSections. These refusals are toasts, each checked before
     * any stone moves: no twins, no stone left out, drawn stone not included, too few twins on a
     * first opening, or a straight-opened player while no player has opened twins.
     */
    public static void openTwinGroupedStones( Context context, BaseOkeyGame baseOkeyGame, Player player ) {

        boolean needOpenStones = player.isNeedOpenStones();
        StoneModel lastStone = player.getLastStoneModel();
        int openStonesStatus = player.getOpenStonesStatus();
        ArrayList<Group> groupStones = GroupStonesAI.getMyGroups( baseOkeyGame.getSections(), true );

        if( groupStones.size() == 0 ) {
            BaseGameActivity.showToast( context, "Açılacak çift yok!", 1 );
            return;
        }

        // As with straights, opening every stone would leave nothing to throw, so the call is
        // refused.
        Group unGroupStones = GroupUtils.generateUnGroupedGroup( player.getStones(), groupStones );
        if( unGroupStones.stones.size() == 0 ) {
            BaseGameActivity.showToast( context, "Tek taş atılmak zorundadır!", 1 );
            return;
        }

        if( needOpenStones && lastStone != null ) { // sadece ilk taş için bu sorguya giriyoruz.
            ArrayList<StoneModel> groupStonesList = GroupUtils.getGroupStones( groupStones );

            if( !groupStonesList.contains( lastStone ) ) {
                BaseGameActivity.showToast( context, "Yerden çekilen taşı açmalısın yada işlemelisin!", 1 );
                return;
            }
        }

        if( openStonesStatus == Player.NOT_OPENED_STONES ) {
            int stonesCount = GroupUtils.getGroupStones( groupStones ).size();
            if( stonesCount == BaseOkeyGame.TOTAL_STONE_PER_HAND ){
                player.setFirstShootFinish( true );
            }

            // For twins the threshold is the number of groups, not their value. With 4 stored, at
            // least 5 twin groups are needed unless the whole hand is grouped.
            int groupTotalValue = groupStones.size();
            if( !player.isFirstShootFinish() && groupTotalValue <= baseOkeyGame.getOpenTwinStonesGroupCount() ) {
                BaseGameActivity.showToast( context, "En az " + ( baseOkeyGame.getOpenTwinStonesGroupCount() + 1 )  + " çiftin olmalı!", 1 );
                return;
            }
        }
        else if( openStonesStatus == Player.STRAIGHT_OPENED_STONES ) {
            // A player who opened straights may open twins only if some player found in getPlayers
            // already has TWIN_OPENED_STONES.
            boolean isDoubleOpen = false;

            ArrayList<Player> players = baseOkeyGame.getPlayers();
            for( int i = 0; i < players.size(); i++ ) {
                Player otherPlayer = players.get( i );
                if( otherPlayer.getOpenStonesStatus() == Player.TWIN_OPENED_STONES ) {
                    isDoubleOpen = true;
                    break;
                }
            }

            if( !isDoubleOpen ) {
                BaseGameActivity.showToast( context, "Seri açtınız, çift açamazsınız!", 1 );
                return;
            }
        }

        // Runs before the status update below. On a first opening with Katlamalı on, this twin
        // count is stored as the new minimum to beat.
        if( player.getOpenStonesStatus() == Player.NOT_OPENED_STONES ) { // first shoot

            if( PreferencesUtils.getPreferredKatlamalı( context ) )
                baseOkeyGame.setOpenTwinStonesGroupCount( groupStones.size() );
        }

        // A straight-opened player keeps STRAIGHT_OPENED_STONES and gets no achievement calls. Any
        // other player, including one already twin-opened, is set to TWIN_OPENED_STONES.
        if( openStonesStatus != Player.STRAIGHT_OPENED_STONES ) {
            player.setOpenStonesStatus( Player.TWIN_OPENED_STONES );

            ((OkeyActivity)context).unlockAchievement( context.getString( R.string.welcome_okey ), 5 );
            ((OkeyActivity)context).incrementAchievement( context.getString( R.string.welcome_okey ), 200 );
        }

        Log.d( "GETSTONE METHOD CALL", "5" );

        int openedGroupCount = 0;

        for( int i = 0; i < groupStones.size(); i++ ) {
            Group group = groupStones.get( i );

            // A twin row takes a group only when it is completely empty; no colour or range check
            // applies.
            for( int j = 0; j < baseOkeyGame.getProcessedTwinSections().size(); j++ ) {
                int groupIndex = j;

                // daha önceden taş açıldı ise veya daha önceden seri açıldı ise
                ArrayList<Section> horizontalSections = baseOkeyGame.getProcessedTwinSections().get( groupIndex ).sections;
                boolean isThereStonesIn = false;
                for( int k = 0; k < horizontalSections.size(); k++ ) {
                    if( horizontalSections.get( k ).getStones().size() > 0 ) {
                        isThereStonesIn = true;
                        break;
                    }
                }

                if( isThereStonesIn ) {
                    continue;
                }

                // Uses the twin counter rather than increaseTotalOpenedGroupCount.
                baseOkeyGame.increaseTotalOpenedTwinGroupCount();

                baseOkeyGame.getProcessedTwinSections().get( groupIndex ).groupType = 3;
                for( int l = 0; l < group.stones.size(); l++ ) {
                    StoneModel currentGroupStone = group.stones.get( l );

                    StoneView stoneView = (StoneView) baseOkeyGame.getStoneView( currentGroupStone );

                    // Twin stones fill sections from index 0 in group order, regardless of their
                    // numbers.
                    baseOkeyGame.getProcessedTwinSections().get( groupIndex ).sections.get( l ).addStone( currentGroupStone );
                    // As in the straight method, the hand section is looked up through the view
                    // before setSection repoints it.
                    baseOkeyGame.getSections().get( stoneView.getSection().getIndex() ).removeStone( currentGroupStone );

                    stoneView.setSection( baseOkeyGame.getProcessedTwinSections().get( groupIndex ).sections.get( l ) );
                    stoneView.setStartX( baseOkeyGame.getProcessedTwinSections().get( groupIndex ).sections.get( l ).getCoordinate().x );
                    stoneView.setStartY( baseOkeyGame.getProcessedTwinSections().get( groupIndex ).sections.get( l ).getCoordinate().y );

                    player.removeStone( currentGroupStone );

                    if( !stoneView.isCanDropTheStone() )
                        player.setNeedOpenStones( false );
                    stoneView.setCanDropTheStone( true );

                    stoneView.setOnTouchListener( null );
                    stoneView.dropStone( baseOkeyGame.getProcessedTwinSections().get( groupIndex ).sections.get( l ), openedGroupCount, (float)baseOkeyGame.getProcessedStoneHeight() / (float)baseOkeyGame.getStoneHeight(), false );
                 }

                // One row per group; the break then moves on to the next group.
                openedGroupCount++;

                break;
            }
        }

        // Same end step as the straight method: clears the OWN_TURN player's undo and re-marks
        // processable stones.
        if( openedGroupCount > 0 ) {
            baseOkeyGame.getPlayers().get( OkeyGame.OWN_TURN ).setUndo( null );
            ProcessStonesAI.signWhichStonesCanProcess( baseOkeyGame );
        }
    }

    /**
     * Computer version of openStraightGroupedStones. Every refusal is a silent return, groups are
     * built from the competitor's own stones, and each opened stone gets a new StoneView. A
     * twin-opened competitor never opens straights here.
     */
    public static void openCompetitorStraightGroupedStones( Context context, BaseOkeyGame baseOkeyGame, Player competitorPlayer ) {

        int openStonesStatus = competitorPlayer.getOpenStonesStatus();

        if( openStonesStatus == Player.TWIN_OPENED_STONES ) {
            return;
        }

        ArrayList<StoneModel> playerStones = competitorPlayer.getStones();

        ArrayList<Group> groupStones = GroupStonesAI.getStraightGroups( playerStones, true, 3 );

        if( groupStones.size() == 0 ) {
            return;
        }

        Group unGroupStones = GroupUtils.generateUnGroupedGroup( playerStones, groupStones );

        // When every stone is grouped, the groups are sorted with SortSizeComparator and the first
        // one is trimmed so a stone stays in the hand. A first group with more than 3 stones loses
        // its first stone, so 5 becomes 4; a group of 3 is removed entirely.
        if( unGroupStones.stones.size() == 0 ) {
            int biggerIndex = 0;
            try {
                // Sets the legacy merge sort property and then sorts. If the sort throws, it is
                // retried once, and a second failure only prints its trace before the trimming
                // below runs anyway.
                System.setProperty( "java.util.Arrays.useLegacyMergeSort", "true" );
                Collections.sort( groupStones, new SortUtils.SortSizeComparator() );
            }
            catch( Exception e ) {
                e.printStackTrace();
                try {
                    Collections.sort( groupStones, new SortUtils.SortSizeComparator() );
                }
                catch(Exception ee){
                    ee.printStackTrace();
                }
            }

            // biggerIndex is always 0 here, so both branches act on the first group after sorting.
            int biggerGroupStoneCount = groupStones.get( 0 ).stones.size();
            if( biggerGroupStoneCount > 3 )
                groupStones.get( biggerIndex ).stones.remove( 0 );
            else
                groupStones.remove( 0 );
        }

        int groupTotalValue = 0;
        // Same first-opening rule as openStraightGroupedStones: a full hand waives it, otherwise
        // the value must beat getOpenStonesTotalCount. A passing opening is announced by toast and
        // by setOpenStatusLayouts, with 1 passed here where the twin method passes 2.
        if( openStonesStatus == Player.NOT_OPENED_STONES ) {
            int stonesCount = GroupUtils.getGroupStones( groupStones ).size();
            if( stonesCount == BaseOkeyGame.TOTAL_STONE_PER_HAND ){
                competitorPlayer.setFirstShootFinish( true );
            }

            groupTotalValue = GroupStonesAI.getTotalValueOfGroups( groupStones );

            Log.d( "STONE TOTAL VALUE", "turn:" + competitorPlayer.getTurn() + " total value:" + groupTotalValue + " should be value:" + ( baseOkeyGame.getOpenStonesTotalCount() + 1 ));
            if( !competitorPlayer.isFirstShootFinish() && groupTotalValue <= baseOkeyGame.getOpenStonesTotalCount() ) {
                return;
            }

            BaseGameActivity.showToast( context, competitorPlayer.getName() + ", " + groupTotalValue + " değerinde seri açıyor!", 2 );
            ((OkeyActivity)context).setOpenStatusLayouts( competitorPlayer.getTurn(), 1, groupTotalValue );
        }

        // Checked before the status change just below, which would otherwise make this test fail.
        if( competitorPlayer.getOpenStonesStatus() == Player.NOT_OPENED_STONES ) { // first shoot

            if( PreferencesUtils.getPreferredKatlamalı( context ) )
                baseOkeyGame.setOpenStonesTotalCount( groupTotalValue );
        }

        // No twin check is needed here, because that status already returned at the top.
        competitorPlayer.setOpenStonesStatus( Player.STRAIGHT_OPENED_STONES );

        int openedGroupCount = 0;

        for( int i = 0; i < groupStones.size(); i++ )
        {
            Group group = groupStones.get(i);

            for( int j = 0; j < baseOkeyGame.getProcessedStraightSections().size(); j++ ) {
                int groupIndex = j;

                // daha önceden taş açıldı ise veya daha önceden seri açıldı ise
                boolean canOpenInRow = false;

                ArrayList<Section> straightSection = baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections;
                boolean isThereStonesIn = false;
                for( int k = 0; k < straightSection.size(); k++ ) {
                    if( straightSection.get( k ).getStones().size() > 0 ) {
                        isThereStonesIn = true;
                        break;
                    }
                }

                if( isThereStonesIn && baseOkeyGame.getTotalOpenedGroupCount() < 26 ) {
                    continue;
                }

                {
                    // The same in-place reversal as openStraightGroupedStones, so group.stones,
                    // which the placement below walks, is the same list in the order that passed.
                    ArrayList<StoneModel> groupStonesList = group.stones;
                    boolean isSameColor = ColorGroupGenerator.isGroupBySameColor( groupStonesList, 3 );

                    if( ! isSameColor ) {
                        ArrayList<StoneModel> reverseList = new ArrayList<>();
                        reverseList.addAll( groupStonesList );
                        Collections.reverse( reverseList );
                        isSameColor = ColorGroupGenerator.isGroupBySameColor( reverseList, 3 );
                        reverseList.clear();

                        if( isSameColor ) {
                            Collections.reverse( groupStonesList );
                        }
                    }

                    if( isSameColor ) {
                        // The same start rule: [joker, 5, 6] starts at 4 and ends at 6.
                        int startNumberOfGroup = 1;
                        for( int l = 0; l < groupStonesList.size(); l++ ) {
                            StoneModel stoneModel = groupStonesList.get( l );
                            if( !stoneModel.isJoker ) {
                                startNumberOfGroup = stoneModel.number - l;
                                break;
                            }
                        }

                        int endNumberOfGroup = startNumberOfGroup + groupStonesList.size() - 1;

                        if( !isThereStonesIn ) { // can process
                            canOpenInRow = true;
                        }
                        else {
                            // The earlier skip means this branch is reached only when the
                            // opened-group total is at least 26.
                            if( baseOkeyGame.getTotalOpenedGroupCount() < 26 ) { // horizontal has stones and can't add
                                continue;
                            }
                            else {
                                Group sectionGroup = ProcessStonesUtils.getProcessedGroup( straightSection );
                                boolean isSectionGroupSameColor = ColorGroupGenerator.isGroupBySameColor( sectionGroup.stones, 3 );
                                int sectionGroupColor = ColorGroupGenerator.getGroupColor( sectionGroup.stones );
                                int groupStoneColor = ColorGroupGenerator.getGroupColor( groupStonesList );

                                if( !isSectionGroupSameColor || groupStoneColor != sectionGroupColor ) {
                                    canOpenInRow = false;
                                    continue;
                                }
                                // İstenilen grubu yatay dizilimde işleyebilir miyiz?

                                int startNumberOfHor = 1;
                                for( int l = 0; l < sectionGroup.stones.size(); l++ ) {
                                    StoneModel stoneModel = sectionGroup.stones.get( l );
                                    if( !stoneModel.isJoker ) {
                                        startNumberOfHor = stoneModel.number - l;
                                        break;
                                    }
                                }

                                int endNumberHor = startNumberOfHor + sectionGroup.stones.size() - 1;

                                // Accepts only non-overlapping ranges: 4..6 against 8..10 passes,
                                // 4..6 against 6..8 does not.
                                if( startNumberOfGroup > endNumberHor || startNumberOfHor > endNumberOfGroup ) {
                                    // sorunsuz açılımlar
                                    canOpenInRow = true;
                                }
                            }
                        }

                        if( canOpenInRow ) {
                            // open stones
                            baseOkeyGame.increaseTotalOpenedGroupCount();

                            baseOkeyGame.getProcessedStraightSections().get( groupIndex ).groupType = 1;
                            for( int l = 0; l < group.stones.size(); l++ ) {
                                StoneModel currentGroupStone = group.stones.get( l );

                                // Each stone goes to the section at its number minus one, matching
                                // the local straight placement.
                                baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumberOfGroup + l - 1 ).addStone( currentGroupStone );
                                // Each stone gets a new StoneView that starts at the competitor's
                                // player section coordinate and targets the row section. It is
                                // added at index getChildCount, the last child of getStonesFL, so
                                // it draws above the earlier children.
                                baseOkeyGame.getStonesFL().addView( new StoneView( context, baseOkeyGame, currentGroupStone, openedGroupCount, baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumberOfGroup + l - 1 ), competitorPlayer.getPlayerSection().getCoordinate(), -1, 2 ), baseOkeyGame.getStonesFL().getChildCount() );
                                // The stone leaves both the competitor's board section and its
                                // stone list.
                                competitorPlayer.getPlayerSection().removeStone( currentGroupStone );
                                competitorPlayer.removeStone( currentGroupStone );
                             }

                            openedGroupCount++;

                            break;
                        }
                    }
                    else if( group.stones.size() <= 4 && ! isThereStonesIn ) {
                        // A group that is not a same-colour run needs an empty row and at most 4
                        // stones here. A larger one matches no row and stays in the hand.
                        int startNumber = 1;
                        for( int l = 0; l < group.stones.size(); l++ ) {
                            if( ! group.stones.get( l ).isJoker ) {
                                startNumber = group.stones.get( l ).number;
                                break;
                            }
                        }

                        // numbers from 11 up are placed from index 9 so the group fits in the row
                        if( startNumber < 11 ) {
                            // A first number of 7 starts at index 6. From 11 up the start is 9, so
                            // four stones take indices 9 to 12.
                            startNumber = startNumber - 1;
                        }
                        else {
                            startNumber = 9;
                        }

                        baseOkeyGame.increaseTotalOpenedGroupCount();

                        baseOkeyGame.getProcessedStraightSections().get( groupIndex ).groupType = 2;
                        for( int l = 0; l < group.stones.size(); l++ ) {
                            StoneModel currentGroupStone = group.stones.get( l );

                            baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumber + l ).addStone( currentGroupStone );
                            baseOkeyGame.getStonesFL().addView( new StoneView( context, baseOkeyGame, currentGroupStone, openedGroupCount, baseOkeyGame.getProcessedStraightSections().get( groupIndex ).sections.get( startNumber + l ), competitorPlayer.getPlayerSection().getCoordinate(), -1, 2 ), baseOkeyGame.getStonesFL().getChildCount() );
                            competitorPlayer.getPlayerSection().removeStone( currentGroupStone );
                            competitorPlayer.removeStone( currentGroupStone );
                        }

                        openedGroupCount++;

                        break;
                    }
                }
            }
        }

        // Adds 300 per opened group to the competitor's delay (2 groups add 600) and records the
        // count, even when it is 0.
        competitorPlayer.addDelay( openedGroupCount * 300 );
        competitorPlayer.addGroupCount( openedGroupCount );

        if( openedGroupCount > 0 ) {
            ProcessStonesAI.signWhichStonesCanProcess( baseOkeyGame );
        }
    }

    /**
     * Computer twin opening. It finds twin groups in the competitor's stones with getTwinGroups,
     * announces a first opening by toast and setOpenStatusLayouts with 2, and places each group
     * into an empty twin row through new StoneViews. Every refusal is a silent return.
     */
    public static void openCompetitorTwinGroupedStones( Context context, BaseOkeyGame baseOkeyGame, Player competitorPlayer ) {

        int openStonesStatus = competitorPlayer.getOpenStonesStatus();

        ArrayList<StoneModel> playerStones = competitorPlayer.getStones();

        ArrayList<Group> groupStones = GroupStonesAI.getTwinGroups( playerStones, true, 3 );

        if( groupStones.size() == 0 ) {
            return;
        }

        Group unGroupStones = GroupUtils.generateUnGroupedGroup( playerStones, groupStones );

        // When every stone is in a twin group, the first group is dropped so its stones stay in
        // the hand.
        if( unGroupStones.stones.size() == 0 ) {
            groupStones.remove( 0 );
        }

        int groupTotalValue = 0;
        // A first opening needs more groups than getOpenTwinStonesGroupCount unless the whole hand
        // is grouped: with 4 stored, 5 twin groups are needed.
        if( openStonesStatus == Player.NOT_OPENED_STONES ) {
            int stonesCount = GroupUtils.getGroupStones( groupStones ).size();
            if( stonesCount == BaseOkeyGame.TOTAL_STONE_PER_HAND ){
                competitorPlayer.setFirstShootFinish( true );
            }

            groupTotalValue = groupStones.size();

            Log.d( "TWIN STONE TOTAL VALUE", "turn:" + competitorPlayer.getTurn() + " total cift count:" + groupTotalValue + " should be value:" + ( baseOkeyGame.getOpenTwinStonesGroupCount() + 1 ));
            if( !competitorPlayer.isFirstShootFinish() && groupTotalValue <= baseOkeyGame.getOpenTwinStonesGroupCount() ) {
                return;
            }

            BaseGameActivity.showToast( context, competitorPlayer.getName() + ", " + groupTotalValue + " çift açıyor!", 2 );
            ((OkeyActivity)context).setOpenStatusLayouts( competitorPlayer.getTurn(), 2, groupTotalValue );
        }
        else if( openStonesStatus == Player.STRAIGHT_OPENED_STONES ) {
            // A straight-opened competitor may add twins only while some player has opened twins.
            // A twin-opened competitor skips both checks and proceeds.
            boolean isDoubleOpen = false;

            ArrayList<Player> players = baseOkeyGame.getPlayers();
            for( int i = 0; i < players.size(); i++ ) {
                Player otherPlayer = players.get( i );
                if( otherPlayer.getOpenStonesStatus() == Player.TWIN_OPENED_STONES ) {
                    isDoubleOpen = true;
                    break;
                }
            }

            if( !isDoubleOpen ) {
                return;
            }

            groupTotalValue = groupStones.size();
        }

        // Must run before the status change below, which tests the same condition. With Katlamalı
        // on, this twin count becomes the new minimum.
        if( competitorPlayer.getOpenStonesStatus() == Player.NOT_OPENED_STONES ) { // first shoot

            if( PreferencesUtils.getPreferredKatlamalı( context ) )
                baseOkeyGame.setOpenTwinStonesGroupCount( groupTotalValue );
        }

        // Only a first opening changes status; straight-opened and twin-opened competitors keep
        // theirs.
        if( competitorPlayer.getOpenStonesStatus() == Player.NOT_OPENED_STONES ) { // first shoot
            competitorPlayer.setOpenStonesStatus( Player.TWIN_OPENED_STONES );
        }

        int openedGroupCount = 0;

        for( int i = 0; i < groupStones.size(); i++ ) {
            Group group = groupStones.get(i);

            for( int j = 0; j < baseOkeyGame.getProcessedTwinSections().size(); j++ ) {
                int groupIndex = j;

                // daha önceden taş açıldı ise veya daha önceden seri açıldı ise
                ArrayList<Section> twinSections = baseOkeyGame.getProcessedTwinSections().get( groupIndex ).sections;
                boolean isThereStonesIn = false;
                for( int k = 0; k < twinSections.size(); k++ ) {
                    if( twinSections.get( k ).getStones().size() > 0 ) {
                        isThereStonesIn = true;
                        break;
                    }
                }

                // Occupied twin rows are always skipped; there is no count-based exception as for
                // straight rows.
                if( isThereStonesIn ) {
                    continue;
                }

                {
                    // Uses the twin counter, as in openTwinGroupedStones.
                    baseOkeyGame.increaseTotalOpenedTwinGroupCount();

                    baseOkeyGame.getProcessedTwinSections().get( groupIndex ).groupType = 3;
                    for( int l = 0; l < group.stones.size(); l++ ) {
                        StoneModel currentGroupStone = group.stones.get( l );

                        // Twin stones fill sections from index 0 in group order, each as a new
                        // view starting at the competitor's coordinate.
                        baseOkeyGame.getProcessedTwinSections().get( groupIndex ).sections.get( l ).addStone( currentGroupStone );
                        baseOkeyGame.getStonesFL().addView( new StoneView( context, baseOkeyGame, currentGroupStone, openedGroupCount, baseOkeyGame.getProcessedTwinSections().get( groupIndex ).sections.get( l ), competitorPlayer.getPlayerSection().getCoordinate(), -1, 2 ), baseOkeyGame.getStonesFL().getChildCount() );
                        competitorPlayer.getPlayerSection().removeStone( currentGroupStone );
                        competitorPlayer.removeStone( currentGroupStone );
                     }

                    openedGroupCount++;

                    break;
                }
            }
        }

        // Adds 300 per group to the competitor's delay and records the group count, even when none
        // was placed.
        competitorPlayer.addDelay( openedGroupCount * 300 );
        competitorPlayer.addGroupCount( openedGroupCount );

        if( openedGroupCount > 0 ) {
            ProcessStonesAI.signWhichStonesCanProcess( baseOkeyGame );
        }
    }
}
