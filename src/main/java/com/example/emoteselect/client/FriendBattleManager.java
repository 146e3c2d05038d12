/*
 * Keeps per-friend state for four two-player games in a static map keyed by game id and normalised
 * friend name, and applies moves that arrive as text commands. receiveMove parses the ttt:, rps:
 * and c4: prefixes and the rematch, reset and leave words into the matching Session. A Session
 * holds the boards and flags and works out turn, winner and finished status from the board
 * contents instead of storing whose turn it is. Marks come from comparing player names, so each
 * side derives X or O on its own. The shown code never removes entries; it only replaces them
 * through reset.
 */
package com.example.emoteselect.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class FriendBattleManager {
    public enum BattleGame {
        TIC_TAC_TOE("tictactoe", "friends.tictactoe"),
        ROCK_PAPER_SCISSORS("rps", "friends.rps"),
        CONNECT_FOUR("connect_four", "games.connect_four"),
        BATTLESHIPS("battleships", "games.battleships");

        private final String id;
        private final String translationKey;

        BattleGame(String id, String translationKey) {
            this.id = id;
            this.translationKey = translationKey;
        }

        public String id() {
            return id;
        }

        public String label() {
            return ClientTranslations.get(translationKey);
        }

        /**
         * Matching ignores case; an unknown or null id falls back to TIC_TAC_TOE instead of
         * returning null.
         */
        public static BattleGame byId(String id) {
            for (BattleGame game : values()) {
                if (game.id.equalsIgnoreCase(id)) {
                    return game;
                }
            }
            return TIC_TAC_TOE;
        }
    }

    /**
     * Keys look like "rps:alex", built by key() from the game id and the trimmed, lowercased
     * friend name.
     */
    private static final Map<String, Session> SESSIONS = new HashMap<>();

    private FriendBattleManager() {
    }

    public static Session session(String friend, BattleGame game) {
        // The session is created lazily, and the same key always yields the same instance, so
        // callers mutate shared state.
        return SESSIONS.computeIfAbsent(key(friend, game), ignored -> new Session(friend, game));
    }

    public static void reset(String friend, BattleGame game) {
        // Replaces the session with a fresh one, dropping boards and rematch flags; any Session
        // reference still held elsewhere keeps the old state.
        SESSIONS.put(key(friend, game), new Session(friend, game));
    }

    public static void receiveMove(String friend, BattleGame game, String move) {
        if (friend == null || game == null || move == null) {
            return;
        }
        // A session is created even when the move turns out to be unrecognised.
        Session session = session(friend, game);
        if (move.startsWith("ttt:")) {
            // For example "ttt:4:x" splits into ttt, 4 and x, placing 'X' at index 4; a
            // non-numeric index is ignored, and bad indexes or marks are rejected by
            // placeTicTacToe.
            String[] parts = move.split(":");
            if (parts.length == 3) {
                try {
                    int index = Integer.parseInt(parts[1]);
                    char mark = parts[2].isEmpty() ? ' ' : Character.toUpperCase(parts[2].charAt(0));
                    session.placeTicTacToe(index, mark);
                } catch (NumberFormatException ignored) {
                }
            }
        } else if (move.startsWith("rps:")) {
            // Whatever follows the prefix is stored without checks, and rpsResult treats unknown
            // words as shown there.
            session.theirRps = move.substring("rps:".length());
        } else if (move.startsWith("c4:")) {
            String[] parts = move.split(":");
            if (parts.length == 3) {
                try {
                    // Column range and mark are validated by placeConnectFour; a non-numeric
                    // column is ignored.
                    int column = Integer.parseInt(parts[1]);
                    char mark = parts[2].isEmpty() ? ' ' : Character.toUpperCase(parts[2].charAt(0));
                    session.placeConnectFour(column, mark);
                } catch (NumberFormatException ignored) {
                }
            }
        } else if ("rematch".equals(move)) {
            session.theirRematch = true;
        } else if ("reset".equals(move)) {
            // The session fetched above is replaced here and not touched again.
            reset(friend, game);
        } else if ("leave".equals(move)) {
            session.opponentLeft = true;
        }
    }

    private static String key(String friend, BattleGame game) {
        // A null friend maps to an empty name, so all null-friend calls for one game share a
        // single session.
        return game.id + ":" + (friend == null ? "" : friend.trim().toLowerCase(Locale.ROOT));
    }

    public static final class Session {
        public final String friend;
        public final BattleGame game;
        /**
         * ' ' marks an empty cell, and index = row * 3 + column.
         */
        public final char[] ticTacToe = {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
        // 6 rows of 7 columns, row-major
        public final char[] connectFour = new char[42];
        /**
         * An empty string means no choice has been made yet.
         */
        public String myRps = "";
        public String theirRps = "";
        public boolean myRematch;
        public boolean theirRematch;
        public boolean opponentLeft;

        private Session(String friend, BattleGame game) {
            this.friend = friend;
            this.game = game;
            // A new char array holds '\0' in every slot, so it is filled with ' ' to match the
            // empty-cell marker that the checks expect.
            for (int i = 0; i < connectFour.length; i++) {
                connectFour[i] = ' ';
            }
        }

        /**
         * X moves first: it is X's turn when the counts are equal and O's when X leads, for
         * example X=2, O=1 with mine O gives true.
         */
        public boolean myTurn() {
            char mine = myMark();
            int x = 0;
            int o = 0;
            for (char value : ticTacToe) {
                if (value == 'X') x++;
                if (value == 'O') o++;
            }
            return winner() == ' '
                    && !ticTacToeFull()
                    && ((mine == 'X' && x == o) || (mine == 'O' && x > o));
        }

        // The player whose name sorts first plays X
        public char myMark() {
            var client = Minecraft.getInstance();
            // With no player loaded, own is "", which sorts first and yields 'X'.
            String own = client.player == null ? "" : client.player.getName().getString();
            return own.compareToIgnoreCase(friend) <= 0 ? 'X' : 'O';
        }

        public boolean placeTicTacToe(int index, char mark) {
            // Occupied cells are refused, so a repeated move is a no-op; turn order and an
            // existing winner are not checked here.
            if (index < 0 || index >= ticTacToe.length || ticTacToe[index] != ' ' || mark != 'X' && mark != 'O') {
                return false;
            }
            ticTacToe[index] = mark;
            return true;
        }

        public char winner() {
            // The three rows, three columns and two diagonals are checked, and the first completed
            // line decides the result.
            int[][] lines = {
                    {0, 1, 2}, {3, 4, 5}, {6, 7, 8},
                    {0, 3, 6}, {1, 4, 7}, {2, 5, 8},
                    {0, 4, 8}, {2, 4, 6}
            };
            for (int[] line : lines) {
                char mark = ticTacToe[line[0]];
                if (mark != ' ' && mark == ticTacToe[line[1]] && mark == ticTacToe[line[2]]) {
                    return mark;
                }
            }
            return ' ';
        }

        public boolean ticTacToeFull() {
            for (char value : ticTacToe) {
                if (value == ' ') {
                    return false;
                }
            }
            return true;
        }

        public boolean rpsDone() {
            return !myRps.isEmpty() && !theirRps.isEmpty();
        }

        public int rpsResult() {
            // A tie and an unfinished round both give 0.
            if (!rpsDone() || myRps.equals(theirRps)) {
                return 0;
            }
            // Any unequal pair that is not one of these three wins counts as a loss, for example
            // rock against lizard gives -1.
            boolean win = myRps.equals("rock") && theirRps.equals("scissors")
                    || myRps.equals("paper") && theirRps.equals("rock")
                    || myRps.equals("scissors") && theirRps.equals("paper");
            return win ? 1 : -1;
        }

        public boolean finished() {
            return switch (game) {
                case TIC_TAC_TOE -> winner() != ' ' || ticTacToeFull();
                // A drawn round does not finish the game.
                case ROCK_PAPER_SCISSORS -> rpsDone() && rpsResult() != 0;
                case CONNECT_FOUR -> connectFourWinner() != ' ' || connectFourFull();
                // Battleships is never reported as finished here.
                case BATTLESHIPS -> false;
            };
        }

        public int rematchCount() {
            int count = 0;
            if (myRematch) {
                count++;
            }
            if (theirRematch) {
                count++;
            }
            return count;
        }

        public boolean rematchReady() {
            return myRematch && theirRematch;
        }

        /**
         * Uses the same counting rule as myTurn, applied to the Connect Four grid.
         */
        public boolean myConnectFourTurn() {
            char mine = myMark();
            int x = 0;
            int o = 0;
            for (char value : connectFour) {
                if (value == 'X') x++;
                if (value == 'O') o++;
            }
            return connectFourWinner() == ' '
                    && !connectFourFull()
                    && ((mine == 'X' && x == o) || (mine == 'O' && x > o));
        }

        public boolean placeConnectFour(int column, char mark) {
            // Unlike tic-tac-toe, moves are refused once someone has four in a row.
            if (column < 0 || column >= 7 || (mark != 'X' && mark != 'O') || connectFourWinner() != ' ') {
                return false;
            }
            // Drop into the lowest free row of the column
            for (int row = 5; row >= 0; row--) {
                int index = row * 7 + column;
                if (connectFour[index] == ' ') {
                    connectFour[index] = mark;
                    return true;
                }
            }
            return false;
        }

        public char connectFourWinner() {
            int[] winningCells = connectFourWinningCells();
            return winningCells.length == 4 ? connectFour[winningCells[0]] : ' ';
        }

        /**
         * Scans from the top-left and tries down, right, down-right and down-left from each filled
         * cell, returning the first four-cell run as grid indexes, or an empty array when there is
         * none.
         */
        public int[] connectFourWinningCells() {
            for (int row = 0; row < 6; row++) {
                for (int column = 0; column < 7; column++) {
                    char mark = connectFour[row * 7 + column];
                    if (mark == ' ') {
                        continue;
                    }
                    for (int[] direction : new int[][]{{1, 0}, {0, 1}, {1, 1}, {1, -1}}) {
                        if (matchesConnectFour(row, column, direction[0], direction[1], mark)) {
                            return new int[]{
                                    row * 7 + column,
                                    (row + direction[0]) * 7 + column + direction[1],
                                    (row + direction[0] * 2) * 7 + column + direction[1] * 2,
                                    (row + direction[0] * 3) * 7 + column + direction[1] * 3
                            };
                        }
                    }
                }
            }
            return new int[0];
        }

        public boolean connectFourFull() {
            for (char value : connectFour) {
                if (value == ' ') {
                    return false;
                }
            }
            return true;
        }

        /**
         * Checks the next three cells along the step, failing as soon as one leaves the 6 by 7
         * grid or holds a different mark.
         */
        private boolean matchesConnectFour(int row, int column, int rowStep, int columnStep, char mark) {
            for (int i = 1; i < 4; i++) {
                int nextRow = row + rowStep * i;
                int nextColumn = column + columnStep * i;
                if (nextRow < 0 || nextRow >= 6 || nextColumn < 0 || nextColumn >= 7
                        || connectFour[nextRow * 7 + nextColumn] != mark) {
                    return false;
                }
            }
            return true;
        }
    }
}
