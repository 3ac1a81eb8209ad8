package com.ralrinix;

import java.util.ArrayList;

public class Team {
    protected boolean[] mAlliedTeam;
    protected int[] mEnemies = null;
    public final int mTeamNumber;
    public final boolean mReverseBitmaps;
    public final boolean PlayerTeam;

    private int mNumTeams;

    /**
     * Team numbers are 1-based: team n uses slot n-1. A number outside 1..numberOfTeams throws
     * ArrayIndexOutOfBoundsException.
     */
    public Team(int number, boolean reverseBitmaps, int numberOfTeams, boolean playerTeam) {
        mNumTeams = numberOfTeams;
        mTeamNumber = number;
        mAlliedTeam = new boolean[numberOfTeams];
        for (int t = 0; t < numberOfTeams; t++) {
            mAlliedTeam[t] = false;
        }
        // A team is always its own ally.
        mAlliedTeam[mTeamNumber - 1] = true;
        mReverseBitmaps = reverseBitmaps;
        PlayerTeam = playerTeam;
    }

    public boolean isAlly(int teamNumber) {
        return mAlliedTeam[teamNumber - 1];
    }

    public void setAlly(short teamId, boolean isAlly) {
        if (teamId != mTeamNumber) { // you can always be your own ally
            mAlliedTeam[teamId - 1] = isAlly;
            // The enemy list is built again on its next use.
            mEnemies = null;
        }
    }


    public int[] getEnemyTeams() {
        // enemies of this team, built lazily when this is first called
        if (mEnemies == null) {
            ArrayList<Integer> enemies = new ArrayList<Integer>();
            for (int c = 0; c < mNumTeams; c++) {
                // Adds c + 1 to convert the slot back to a 1-based team number.
                if (!mAlliedTeam[c])
                    enemies.add(c + 1); // teams must start with 1
            }

            mEnemies = Misc.toIntArray(enemies);
        }

        return mEnemies;
    }

}
