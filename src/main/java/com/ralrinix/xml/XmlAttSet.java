/*
 * Copies the attributes of the current XML element into parallel key and value lists, then
 * converts values on demand. loadAttributes must be called first; it replaces earlier attributes,
 * and every getter reads from the most recent load. Most getters come in two forms: one by
 * attribute index, which reads the list directly, and one by name, which matches keys
 * case-insensitively and takes the first match. A missing name makes getValue return null, and
 * each typed getter then returns a default, returns null or throws, depending on its type.
 */
package com.ralrinix.xml;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.RectF;

import com.ralrinix.CompassDirection;
import com.ralrinix.DataStore;
import com.ralrinix.Point;
import com.ralrinix.formation.FormationFireType;
import com.ralrinix.formation.FormationMoveType;
import com.ralrinix.formation.FormationType;
import com.ralrinix.items.CostType;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.projectile.DebuffType;
import com.ralrinix.projectile.DestinationType;
import com.ralrinix.projectile.ProjectileType;
import com.ralrinix.ship.HullType;
import com.ralrinix.ship.ShapeComponentAnimationType;
import com.ralrinix.ship.ShipAnimationType;

import java.util.ArrayList;
import java.util.Locale;

public class XmlAttSet {
    /**
     * Index i of mKeys names the value at index i of mValues. Appending to both together keeps
     * them the same length.
     */
    private ArrayList<String> mKeys = new ArrayList<String>();
    private ArrayList<String> mValues = new ArrayList<String>();

    private void parseXmlAttribute(String key, String value) {
        mKeys.add(key);
        mValues.add(value);
    }

    /**
     * Plain enum lookups need the exact constant name. An unknown name throws
     * IllegalArgumentException, and a missing key throws NullPointerException.
     */
    public CostType getValueCostType(int attNo) {
        return CostType.valueOf(getValue(attNo));
    }

    public CostType getValueCostType(String key) {
        return CostType.valueOf(getValue(key));
    }

    public FormationFireType getValueFormationFireType(int attNo) {
        return FormationFireType.valueOf(getValue(attNo));
    }

    public FormationFireType getValueFormationFireType(String key) {
        return FormationFireType.valueOf(getValue(key));
    }

    public DestinationType getValueDestinationType(int attNo) {
        return DestinationType.valueOf(getValue(attNo));
    }

    public DestinationType getValueDestinationType(String key) {
        return DestinationType.valueOf(getValue(key));
    }

    /**
     * The value is uppercased first, in the root locale, so the XML may write the name in any
     * case on any device.
     */
    public ShipAnimationType getValueShipAnimationType(int attNo) {
        return ShipAnimationType.valueOf(getValue(attNo).toUpperCase(Locale.ROOT));
    }

    public ShipAnimationType getValueShipAnimationType(String key) {
        return ShipAnimationType.valueOf(getValue(key).toUpperCase(Locale.ROOT));
    }

    public ProjectileType getValueProjectileType(int attNo) {
        return ProjectileType.valueOf(getValue(attNo));
    }

    public ProjectileType getValueProjectileType(String key) {
        return ProjectileType.valueOf(getValue(key));
    }

    /**
     * Unlike most enum getters, a missing attribute returns null here instead of throwing.
     */
    public FormationType getValueFormationType(String key) {
        String val = getValue(key);
        if (val == null)
            return null;
        else
            return FormationType.valueOf(getValue(key));
    }

    public FormationType getValueFormationType(int attNo) {
        String val = getValue(attNo);
        if (val == null)
            return null;
        else
            return FormationType.valueOf(getValue(attNo));
    }

    /**
     * Surrounding whitespace is trimmed before the exact-case lookup, so padded names match but a
     * name in a different case does not.
     */
    public ShapeComponentAnimationType ShapeComponentAnimationType(int attNo) {
        return ShapeComponentAnimationType.valueOf(getValue(attNo).trim());
    }

    public ShapeComponentAnimationType getValueShapeComponentAnimationType(String key) {
        return ShapeComponentAnimationType.valueOf(getValue(key).trim());
    }

    public ItemSlotType getValueWeaponSlotType(int attNo) {
        return ItemSlotType.valueOf(getValue(attNo).trim());
    }

    public ItemSlotType getValueItemSlotType(String key) {
        return ItemSlotType.valueOf(getValue(key).trim());
    }

    public DebuffType getValueDebuffType(int attNo) {
        return DebuffType.valueOf(getValue(attNo).trim());
    }

    public DebuffType getValueDebuffType(String key) {
        return DebuffType.valueOf(getValue(key).trim());
    }

    public ShipAnimationType getValueShapeAnimation(String key) {
        return ShipAnimationType.valueOf(getValue(key).toUpperCase(Locale.ROOT));
    }

    public ShipAnimationType getValueShapeAnimation(int attNo) {
        return ShipAnimationType.valueOf(getValue(attNo).toUpperCase(Locale.ROOT));
    }

    public CompassDirection getValueCompassDirection(int attNo) {
        return CompassDirection.valueOf(getValue(attNo).trim());
    }

    public CompassDirection getValueCompassDirection(String key) {
        return CompassDirection.valueOf(getValue(key).trim());
    }

    public HullType getValueHullType(int attNo) {
        return HullType.valueOf(getValue(attNo).trim());
    }

    public HullType getValueHullType(String key) {
        return HullType.valueOf(getValue(key).trim());
    }

    public FormationMoveType getValueFormationMoveType(int attNo) {
        return FormationMoveType.valueOf(getValue(attNo).trim());
    }

    public FormationMoveType getValueFormationMoveType(String key) {
        return FormationMoveType.valueOf(getValue(key).trim());
    }

    public Point getValuePoint(DataStore dataStore, int attNo) {
        String v = getValue(attNo);
        // A missing attribute gives null. Otherwise parsing is left to Point.parsePoint along with
        // the data store.
        return v == null ? null : Point.parsePoint(dataStore, v);
    }

    public Point getValuePoint(DataStore dataStore, String key) {
        String v = getValue(key);
        return v == null ? null : Point.parsePoint(dataStore, v);
    }

    public double getValueDouble(int attNo) {
        // Missing values throw NullPointerException on unboxing, and non-numeric text throws
        // NumberFormatException.
        return Double.valueOf(getValue(attNo));
    }

    public double getValueDouble(String key) {
        return Double.valueOf(getValue(key));
    }

    public short getValueShort(int attNo) {
        String s = getValue(attNo);
        // A missing attribute gives -1, which looks the same as an explicit -1; use hasKey to tell
        // them apart.
        return s != null ? Short.valueOf(getValue(attNo)) : -1;
    }

    public short getValueShort(String key) {
        String s = getValue(key);
        return s != null ? Short.valueOf(getValue(key)) : -1;
    }

    public boolean getValueBoolean(int attNo) {
        String s = getValue(attNo);
        // Boolean.valueOf is true only for "true" in any case. Any other text, or a missing
        // attribute, gives false.
        return s != null ? Boolean.valueOf(getValue(attNo)) : false;
    }

    public boolean getValueBoolean(String key) {
        String s = getValue(key);
        return s != null ? Boolean.valueOf(getValue(key)) : false;
    }

    public int getValueColor(int attNo) {
        String s = getValue(attNo);
        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a color name. A missing attribute gives
        // white, and malformed text throws IllegalArgumentException.
        return s != null ? Color.parseColor(s) : Color.WHITE;
    }

    public int getValueColor(String key) {
        String s = getValue(key);
        return s != null ? Color.parseColor(s) : Color.WHITE;
    }

    public int getValueInt(int attNo) {
        String s = getValue(attNo);
        return s != null ? Integer.valueOf(s) : -1;
    }

    public int getValueInt(String key) {
        String s = getValue(key);
        return s != null ? Integer.valueOf(s) : -1;
    }

    public int[] getValueIntArray(int attNo) {
        String s = getValue(attNo);
        // Reads a comma-separated list, so "1,2,3" gives {1,2,3}. Missing gives null.
        return s != null ? parseToIntArray(s.split(",")) : null;
    }

    /**
     * Parts are not trimmed, so "1, 2" throws NumberFormatException. String.split drops trailing
     * empty parts, so "1,2," gives two values.
     */
    private int[] parseToIntArray(String[] parts) {
        int len = parts.length;
        int[] values = new int[len];

        for (int i = 0; i < len; i++)
            values[i] = Integer.valueOf(parts[i]);
        return values;
    }

    public int[] getValueIntArray(String key) {
        String s = getValue(key);
        return s != null ? parseToIntArray(s.split(",")) : null;
    }

    public float getValueFloat(int attNo) {
        String s = getValue(attNo);
        // -1 / 1f is simply -1.0f, the default for a missing attribute.
        return s != null ? Float.valueOf(s) : -1 / 1f;
    }

    public float getValueFloat(String key) {
        String s = getValue(key);
        return s != null ? Float.valueOf(s) : -1 / 1f;
    }

    /**
     * Reads "left,top,right,bottom": "0,0,10,5" gives a box 10 wide and 5 high. Fewer than four
     * parts throws ArrayIndexOutOfBoundsException, and a missing key gives null.
     */
    public RectF getBoundingBox(String key) {
        String s = getValue(key);
        RectF r = null;
        if (s != null) {
            String[] parts = s.split(",");
            if (parts != null)
                r = new RectF(Float.valueOf(parts[0]), Float.valueOf(parts[1]), Float.valueOf(parts[2]), Float.valueOf(parts[3]));
        }
        return r;
    }

    /**
     * The index must fall within the attributes of the last load, or IndexOutOfBoundsException is
     * thrown.
     */
    public String getValue(int attNo) {
        return mValues.get(attNo);
    }

    public String getValue(String key) {
        int num = mKeys.size();
        // Linear scan that returns the first case-insensitive match, so "Color" finds a key
        // written as "color".
        for (int i = 0; i < num; i++) {
            String k = mKeys.get(i);
            if (k.equalsIgnoreCase(key))
                return getValue(i);
        }
        return null;
    }

    /**
     * Lets callers separate a missing attribute from one whose value equals a getter's default.
     */
    public boolean hasKey(String key) {
        int num = mKeys.size();
        for (int i = 0; i < num; i++) {
            String s = mKeys.get(i);
            if (s.equalsIgnoreCase(key))
                return true;
        }
        return false;
    }

    public void loadAttributes(XmlResourceParser xrp) {
        // Clearing first stops attributes of a previously loaded element from lingering.
        mKeys.clear();
        mValues.clear();
        // XmlPullParser returns -1 when the parser is not on a start tag, so the loop then adds
        // nothing and the set stays empty.
        int count = xrp.getAttributeCount();
        for (int i = 0; i < count; i++)
            parseXmlAttribute(xrp.getAttributeName(i), xrp.getAttributeValue(i));
    }
}
