/*
 * Holds one queued sample's id, its priority and how many requests it has received since the last
 * flush.
 */
package com.ralrinix.sound;

public class PlaySoundData {
    public int Priority;
    public int Count;
    public int SampleId;
}
