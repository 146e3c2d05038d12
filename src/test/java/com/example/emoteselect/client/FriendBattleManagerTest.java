/*
 * Tests FriendBattleManager sessions against the local player "Bob". They cover marks and turn
 * order, refused moves, wins and draws in tic-tac-toe and connect four, rock-paper-scissors
 * scoring, and the rematch, leave and reset messages. Opponent moves arrive through receiveMove as
 * strings: a game prefix, a cell or column, and a mark, separated by colons. Several tests set
 * session fields directly to set up a state.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.example.emoteselect.client.FriendBattleManager.BattleGame;
import com.example.emoteselect.client.FriendBattleManager.Session;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FriendBattleManagerTest {
    @BeforeAll
    static void localPlayer() {
        // Bob gets X and the first turn against "Zed", but O and the second turn against "Alice",
        // as the first two tests expect.
        Minecraft.getInstance().player = new LocalPlayer("Bob", UUID.randomUUID());
    }

    @Test
    void ticTacToeTakesTurnsIgnoresBadMovesAndFindsTheWinner() {
        Session session = FriendBattleManager.session("Zed", BattleGame.TIC_TAC_TOE);
        assertEquals('X', session.myMark());
        assertTrue(session.myTurn());
        assertTrue(session.placeTicTacToe(0, 'X'));
        assertFalse(session.myTurn());
        // The opponent's name matches despite different case and a leading space, and the
        // lower-case mark "o" is accepted.
        FriendBattleManager.receiveMove(" zED", BattleGame.TIC_TAC_TOE, "ttt:4:o");
        assertTrue(session.myTurn());
        // The board checked next shows none of these applied: a taken cell, a non-numeric cell,
        // cell 9 outside 0 to 8, a missing mark, an empty mark and an unknown mark.
        for (String move : new String[]{"ttt:4:x", "ttt:a:O", "ttt:9:O", "ttt:5", "ttt:5:", "ttt:5:Z"}) {
            FriendBattleManager.receiveMove("Zed", BattleGame.TIC_TAC_TOE, move);
        }
        // Nine characters for cells 0 to 8, with a space for an empty cell: X at 0 and O at 4.
        assertEquals("X   O    ", new String(session.ticTacToe));
        session.placeTicTacToe(1, 'X');
        FriendBattleManager.receiveMove("Zed", BattleGame.TIC_TAC_TOE, "ttt:5:O");
        assertFalse(session.finished());
        session.placeTicTacToe(2, 'X');
        // X on 0, 1 and 2 completes a line, so X wins, the session is finished, and no turn
        // remains.
        assertEquals('X', session.winner());
        assertTrue(session.finished());
        assertFalse(session.myTurn());
    }

    @Test
    void aFullTicTacToeBoardWithoutWinnerFinishes() {
        Session session = FriendBattleManager.session("Alice", BattleGame.TIC_TAC_TOE);
        assertEquals('O', session.myMark());
        assertFalse(session.myTurn());
        session.placeTicTacToe(0, 'X');
        assertTrue(session.myTurn());
        // With X already at 0, cells 1 to 8 from this string fill the board as XOX, XOO, OXX,
        // which has no line of three, so the winner is a space and the board is full.
        String board = "XOXXOOOXX";
        for (int i = 1; i < 9; i++) {
            session.placeTicTacToe(i, board.charAt(i));
        }
        assertEquals(' ', session.winner());
        assertTrue(session.ticTacToeFull() && session.finished());
    }

    @Test
    void rockPaperScissorsScoresAndATieDoesNotFinish() {
        Session session = FriendBattleManager.session("Zed", BattleGame.ROCK_PAPER_SCISSORS);
        session.myRps = "rock";
        // rpsDone stays false until the opponent's choice arrives.
        assertFalse(session.rpsDone());
        FriendBattleManager.receiveMove("Zed", BattleGame.ROCK_PAPER_SCISSORS, "rps:rock");
        // Rock against rock scores 0, and a tie does not finish the session; from this side a win
        // scores 1 and a loss -1.
        assertEquals(0, session.rpsResult());
        assertFalse(session.finished());
        session.theirRps = "scissors";
        assertEquals(1, session.rpsResult());
        assertTrue(session.finished());
        session.theirRps = "paper";
        assertEquals(-1, session.rpsResult());
    }

    @Test
    void connectFourDropsToTheLowestRowAndStopsAfterADiagonalWin() {
        Session session = FriendBattleManager.session("Zed", BattleGame.CONNECT_FOUR);
        assertTrue(session.placeConnectFour(6, 'X'));
        assertFalse(session.myConnectFourTurn());
        FriendBattleManager.receiveMove("Zed", BattleGame.CONNECT_FOUR, "c4:6:o");
        // The board is 7 wide and 6 high, indexed row * 7 + column: the first drop in column 6
        // lands on the bottom row, 5 * 7 + 6 = 41, and the answer lands one row up at 34.
        assertEquals("XO", "" + session.connectFour[41] + session.connectFour[34]);
        assertTrue(session.myConnectFourTurn());
        for (int i = 0; i < 6; i++) {
            assertTrue(session.placeConnectFour(0, i % 2 == 0 ? 'X' : 'O'));
        }
        // Six drops fill column 0, so a seventh is refused.
        assertFalse(session.placeConnectFour(0, 'X'));
        // Column 1 gets X; 2 gets O, X; 3 gets O, O, X; 4 gets O, O, O, X: a rising X diagonal.
        for (String drops : new String[]{"1X", "2O", "2X", "3O", "3O", "3X", "4O", "4O", "4O", "4X"}) {
            session.placeConnectFour(drops.charAt(0) - '0', drops.charAt(1));
        }
        assertEquals('X', session.connectFourWinner());
        // Row * 7 + column for X in column 1, row 5 (36), column 2, row 4 (30), column 3, row 3
        // (24) and column 4, row 2 (18).
        assertArrayEquals(new int[]{18, 24, 30, 36}, session.connectFourWinningCells());
        // After the win, further drops are refused.
        assertFalse(session.placeConnectFour(5, 'O'));
        assertTrue(session.finished());
        assertFalse(session.myConnectFourTurn());
    }

    @Test
    void rematchLeaveAndReset() {
        Session session = FriendBattleManager.session("Max", BattleGame.BATTLESHIPS);
        session.myRematch = true;
        assertFalse(session.rematchReady());
        FriendBattleManager.receiveMove("Max", BattleGame.BATTLESHIPS, "rematch");
        // Bob's own flag plus the "rematch" message make two votes, which makes the rematch ready.
        assertEquals(2, session.rematchCount());
        assertTrue(session.rematchReady());
        FriendBattleManager.receiveMove("Max", BattleGame.BATTLESHIPS, "leave");
        // "leave" marks the opponent as gone without finishing the session.
        assertTrue(session.opponentLeft);
        assertFalse(session.finished());
        FriendBattleManager.receiveMove("Max", BattleGame.BATTLESHIPS, "reset");
        // After "reset", asking for the same opponent, written in another case, and the same game
        // returns a new session with no rematch votes.
        Session fresh = FriendBattleManager.session("max", BattleGame.BATTLESHIPS);
        assertNotSame(session, fresh);
        assertEquals(0, fresh.rematchCount());
    }

    @Test
    void gamesHaveTranslatedLabelsAndUnknownIdsFallBackToTicTacToe() {
        assertEquals("Connect four", BattleGame.CONNECT_FOUR.label());
        // byId ignores case; an unknown id and null both fall back to TIC_TAC_TOE.
        assertEquals(BattleGame.ROCK_PAPER_SCISSORS, BattleGame.byId("RPS"));
        assertEquals(BattleGame.TIC_TAC_TOE, BattleGame.byId("chess"));
        assertEquals(BattleGame.TIC_TAC_TOE, BattleGame.byId(null));
    }
}
