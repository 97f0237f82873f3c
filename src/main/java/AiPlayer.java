/**
 * Computer player. chooseDiscard tries every live tile as the discard and keeps the one that
 * leaves the hand fewest tiles away from ready (five sets and a pair, melds counting as sets).
 * Ties go to the tile with the fewest unseen copies of itself and its neighbours.
 */
public final class AiPlayer {
    /**
     * flags[seat][1] is 1 when the hand left by the last chooseDiscard is ready, flags[seat][2]
     * is 1 when it is one tile short of ready. Column 0 is unused.
     */
    public int[][] flags = new int[4][3];
    /** thrown[seat][tile] counts the tiles (0..36) each seat has discarded. */
    private int[][] thrown = new int[4][37];
    /** Live tile counts of the hand being searched. */
    private int[] counts = new int[37];
    /** Sets still to be formed from live tiles, and the best distance found by search. */
    private int setsNeeded;
    private int best;

    /** Clears the noted discards and all flags at the start of a match. */
    public final void init(int[][] seatInfo) {
        for (int seat = 0; seat < 4; seat++) {
            reset(seat);
            for (int tile = 0; tile < 37; tile++) {
                thrown[seat][tile] = 0;
            }
        }
    }

    public final void reset(int seat) {
        flags[seat][1] = 0;
        flags[seat][2] = 0;
    }

    /**
     * Returns the slot (meldCount[seat]..16) to throw and sets the ready / one-short flags for
     * the hand it leaves. hands is read only. Flowers and other non-tiles are thrown first.
     */
    public final int chooseDiscard(int seat, int[][] hands, int[] meldCount) {
        int start = meldCount[seat];
        int[] left = new int[37];
        for (int tile = 0; tile < 37; tile++) {
            left[tile] = 4 - thrown[0][tile] - thrown[1][tile] - thrown[2][tile] - thrown[3][tile];
        }
        for (int i = 0; i < 17; i++) {
            int tile = hands[i][seat];
            if (tile >= 0 && tile < 37) {
                left[tile]--;
            }
        }
        setsNeeded = 5 - start / 3;
        int bestSlot = 16;
        int bestDistance = 99;
        int bestValue = 99;
        // Slot 16 first, so the drawn tile is kept only for a strictly better choice.
        for (int slot = 16; slot >= start; slot--) {
            int tile = hands[slot][seat];
            for (int i = 0; i < 37; i++) {
                counts[i] = 0;
            }
            for (int i = start; i < 17; i++) {
                int t = hands[i][seat];
                if (i != slot && t >= 0 && t < 37) {
                    counts[t]++;
                }
            }
            best = 99;
            search(0, 0, 0, 0);
            // The value of keeping the tile: unseen copies of it and of its suit neighbours. A
            // non-tile is worth nothing, so it goes first.
            int value = -1;
            if (tile >= 0 && tile < 37) {
                value = Math.max(left[tile], 0);
                if (tile < 30 && tile % 10 > 0) {
                    value += Math.max(left[tile - 1], 0);
                }
                if (tile < 30 && tile % 10 < 8) {
                    value += Math.max(left[tile + 1], 0);
                }
            }
            if (best < bestDistance || (best == bestDistance && value < bestValue)) {
                bestSlot = slot;
                bestDistance = best;
                bestValue = value;
            }
        }
        flags[seat][1] = bestDistance == 0 ? 1 : 0;
        flags[seat][2] = bestDistance == 1 ? 1 : 0;
        return bestSlot;
    }

    /**
     * Splits counts from tile i on into sets, partial sets (two alike or two of a run) and at most
     * one pair, recording in best the fewest tiles still missing: 2 per set not formed, less one
     * per partial set (no more partials than sets to form) and one for the pair.
     */
    private void search(int i, int sets, int partials, int pair) {
        while (i < 37 && counts[i] == 0) {
            i++;
        }
        if (i == 37) {
            int distance = 2 * (setsNeeded - sets) - Math.min(partials, setsNeeded - sets) - pair;
            if (distance < best) {
                best = distance;
            }
            return;
        }
        // Prune when even the best use of the tiles left cannot beat best: a set gains 2 for
        // 3 tiles, a partial or the pair 1 for 2 tiles.
        int free = setsNeeded - sets;
        int rest = 0;
        for (int j = i; j < 37; j++) {
            rest += counts[j];
        }
        if (2 * free - Math.min(partials, free) - pair - 2 * rest / 3 >= best) {
            return;
        }
        boolean suited = i < 30;
        int rank = i % 10;
        if (counts[i] >= 3) {
            counts[i] -= 3;
            search(i, sets + 1, partials, pair);
            counts[i] += 3;
        }
        if (suited && rank < 7 && counts[i + 1] > 0 && counts[i + 2] > 0) {
            take(i, i + 1, i + 2, -1);
            search(i, sets + 1, partials, pair);
            take(i, i + 1, i + 2, 1);
        }
        if (counts[i] >= 2) {
            counts[i] -= 2;
            if (pair == 0) {
                search(i, sets, partials, 1);
            }
            search(i, sets, partials + 1, pair);
            counts[i] += 2;
        }
        for (int gap = 1; gap <= 2; gap++) {
            if (suited && rank + gap < 9 && counts[i + gap] > 0) {
                counts[i]--;
                counts[i + gap]--;
                search(i, sets, partials + 1, pair);
                counts[i]++;
                counts[i + gap]++;
            }
        }
        // Otherwise the tile stays single.
        counts[i]--;
        search(i, sets, partials, pair);
        counts[i]++;
    }

    private void take(int a, int b, int c, int step) {
        counts[a] += step;
        counts[b] += step;
        counts[c] += step;
    }

    /** Notes a tile thrown by seat; chooseDiscard weighs the copies still unseen. */
    public final void noteDiscard(int seat, int tile) {
        if (tile >= 0 && tile < 37) {
            thrown[seat][tile]++;
        }
    }

    /** Counts tile in tiles[from..to], both bounds inclusive. */
    public final int count(int[] tiles, int tile, int from, int to) {
        int n = 0;
        for (int i = from; i <= to; i++) {
            if (tiles[i] == tile) {
                n++;
            }
        }
        return n;
    }

    /** One tick of the challenge clock. */
    public final void think() {
        GameRes.timeLeft++;
    }
}
