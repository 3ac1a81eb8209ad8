/*
 * Holds a mutable two-dimensional float point and turns text into points for the game space.
 * Coordinate text, SAMERANDOMEXIT and BOSS get their point from the DataStore, as offset does,
 * while rotate180 and clone build new Points directly. Names of edges and compass directions
 * resolve against GameSpace.GameSpaceSize, so that size must be set before parsing.
 */
package com.ralrinix;

import com.ralrinix.grid.GameSpace;

import java.util.Locale;

/**
 * 2dimentional float class representing a point
 *
 */
public class Point {
    /**
     * Shared instance whose x and y fields are public and not final.
     */
    public static final Point Origin = new Point(0, 0);

    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Both values are narrowed to float.
     */
    public Point(double x, double y) {
        this((float) x, (float) y);
    }

    public Point rotate180() {
        return new Point(-x, -y);
    }

    /**
     * Adds the coordinates, so (1,2) and (3,4) give (4,6), and takes the result from the data
     * store rather than constructing it.
     */
    public static Point offset(Point p1, Point p2, DataStore dataStore) {
        return dataStore.getPoint(p1.x + p2.x, p1.y + p2.y);
    }

    public Point clone() {
        return new Point(x, y);
    }

    /**
     * Parses a Point, either in the form of "x,y", or as RANDOMEXIT, SAMERANDOMEXIT, BOSS, North, NorthEast etc
     *
     * @param dataStore DataStore for context
     * @param input     string representation of the point
     * @return Point, or null if the input could not be parsed
     */
    public static Point parsePoint(DataStore dataStore, String input) {
        Point returnValue = null;
        // Splits at the first comma. The x part may be LEFT or RIGHT and the y part TOP or BOTTOM,
        // in any case, each mapped to that edge of the game space. Anything else goes to
        // Float.valueOf, which throws NumberFormatException on text that is not a number. For
        // example, "LEFT,2.5" gives the left edge and 2.5.
        if (input.contains(",")) {
            float x;
            String valueString = input.substring(0, input.indexOf(','));
            if (valueString.toUpperCase(Locale.ROOT).equals("RIGHT")) {
                x = GameSpace.GameSpaceSize.right;
            } else if (valueString.toUpperCase(Locale.ROOT).equals("LEFT")) {
                x = GameSpace.GameSpaceSize.left;
            } else {
                x = Float.valueOf(valueString);
            }
            valueString = input.substring(input.indexOf(',') + 1);
            float y;
            if (valueString.toUpperCase(Locale.ROOT).equals("TOP")) {
                y = GameSpace.GameSpaceSize.top;
            } else if (valueString.toUpperCase(Locale.ROOT).equals("BOTTOM")) {
                y = GameSpace.GameSpaceSize.bottom;
            } else {
                y = Float.valueOf(valueString);
            }
            returnValue = dataStore.getPoint(x, y);

        } else if (input.equalsIgnoreCase("RANDOMEXIT")) {
            // RANDOMEXIT yields no point
        } else if (input.equalsIgnoreCase("SAMERANDOMEXIT")) {
            // Picks one of four edges: 0 gives y 0 with a random x, 1 the right edge, 2 the bottom
            // edge, and 3 x 0. The random value is below the edge size truncated to int.
            int whichExit = dataStore.Random.nextInt(4);
            float x = -1;
            float y = -1;

            if (whichExit == 0) {
                y = (0);
                x = dataStore.Random.nextInt((int) GameSpace.GameSpaceSize.right);
            } else if (whichExit == 1) {
                y = dataStore.Random.nextInt((int) GameSpace.GameSpaceSize.bottom);
                x = (GameSpace.GameSpaceSize.right);
            } else if (whichExit == 2) {
                y = (GameSpace.GameSpaceSize.bottom);
                x = dataStore.Random.nextInt((int) GameSpace.GameSpaceSize.right);
            } else if (whichExit == 3) {
                y = dataStore.Random.nextInt((int) GameSpace.GameSpaceSize.bottom);
                x = (0);
            }

            returnValue = dataStore.getPoint(x, y);
        } else if (input.equalsIgnoreCase("BOSS")) {
            returnValue = dataStore.getPoint(0, 0);
        } else {
            try {
                // Other input must match a CompassDirection constant name exactly. valueOf throws
                // on any other name, and the catch then leaves the result null.
                returnValue = Misc.getPointFromDirectionOnRect(CompassDirection.valueOf(input), GameSpace.GameSpaceSize);
            } catch (Exception e) {
                //wasnt direction
            }
        }
        return returnValue;
    }
}
