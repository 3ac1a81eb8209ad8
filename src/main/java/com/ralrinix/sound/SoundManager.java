/*
 * Batches sound requests and plays them through one SoundPool. loadSound caches a sample id per
 * resource, so each resource is loaded once. playSound only records a request, grouped by priority
 * and then by sample id, and counts repeats. playSounds then starts at most twelve queued samples,
 * highest priority first, with volume rising with the repeat count, and resets every count. While
 * paused, both playSound and playSounds do nothing; after release the pool is null, so
 * initSoundPool must run again before loading sounds or playing queued ones.
 */
package com.ralrinix.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.ralrinix.ship.Ship;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

@SuppressLint("UseSparseArrays")
public class SoundManager {
    /**
     * Caps both the pool's simultaneous streams and the number of samples each playSounds call
     * starts.
     */
    private static final int MAX_NUM_SOUNDS = 12;

    private SoundPool mSoundPool;
    private boolean mPaused;
    private SparseIntArray mSampleResourceMap;

    /**
     * Entries are kept after playing, with Count reset to 0, so later requests reuse them instead
     * of creating new ones.
     */
    private TreeMap<Integer, TreeMap<Integer, PlaySoundData>> mSounds = new TreeMap<Integer, TreeMap<Integer, PlaySoundData>>();

    public SoundManager() {
        initSoundPool();
    }

    @SuppressWarnings("deprecation")
    public void initSoundPool() {
        mSoundPool = new SoundPool(MAX_NUM_SOUNDS, AudioManager.STREAM_MUSIC, 0);

        mSampleResourceMap = new SparseIntArray();
    }

    public int loadSound(Context cxt, int resId) {
        // A value of -1 marks a resource not yet loaded. SoundPool loads asynchronously, so a
        // fresh id may not be playable immediately.
        int sampleId = mSampleResourceMap.get(resId, -1);
        if (sampleId == -1) {
            sampleId = mSoundPool.load(cxt, resId, 1);
            mSampleResourceMap.put(resId, sampleId);
        }

        return sampleId;
    }


    public void playSound(int sampleId, int soundPriority, Ship owningShip) {
        if (mPaused == false) {


            TreeMap<Integer, PlaySoundData> sounds = mSounds.get(soundPriority);
            if (sounds == null) {
                sounds = new TreeMap<Integer, PlaySoundData>();
                mSounds.put(soundPriority, sounds);
            }

            PlaySoundData s = sounds.get(sampleId);
            if (s == null) {
                PlaySoundData newSound = new PlaySoundData();
                newSound.Count = 1;
                newSound.Priority = soundPriority;
                newSound.SampleId = sampleId;
                sounds.put(sampleId, newSound);
            } else {
                // Repeated requests for the same sample at the same priority merge into one
                // playback that is louder for each repeat.
                s.Count++;
            }
        }
    }

    public void playSounds() {
        if (!mPaused) {
            Collection<TreeMap<Integer, PlaySoundData>> c = mSounds.descendingMap().values();
            Iterator<TreeMap<Integer, PlaySoundData>> maps = c.iterator();
            int count = 0;
            // Priorities are played from the highest down, so the cap drops the lowest ones.
            while (maps.hasNext()) {

                TreeMap<Integer, PlaySoundData> data = maps.next();
                Collection<PlaySoundData> cs = data.values();
                Iterator<PlaySoundData> sounds = cs.iterator();
                while (sounds.hasNext()) {
                    PlaySoundData s = sounds.next();
                    if (count < MAX_NUM_SOUNDS && s.Count > 0) {

                        float volume;
                        // Priorities above 100 play near full volume. Otherwise volume is 1 -
                        // 0.5^Count: Count 1 gives 0.5, 2 gives 0.75 and 3 gives 0.875.
                        if (s.Priority > 100)
                            volume = 0.99f;
                        else
                            volume = (float) (1 - Math.pow(0.5, s.Count));
                        // From Count 7 on, 1 - 0.5^7 = 0.992, which is clamped here to 0.99.
                        if (volume > 0.99f)
                            volume = 0.99f;

                        mSoundPool.play(s.SampleId, volume, volume, s.Priority, 0, 1.0f);
                        count++;
                    }
                    // Counts reset even for samples skipped by the cap, so requests over the cap
                    // are dropped rather than carried over to the next call.
                    s.Count = 0;
                }
            }
        }
    }

    public void pauseSounds() {
        mSoundPool.autoPause();
        mPaused = true;
    }

    public void resumeSounds() {
        mSoundPool.autoResume();
        mPaused = false;
    }

    public void release() {
        mSoundPool.release();
        mSoundPool = null;
        mSampleResourceMap.clear();
        mSounds.clear();
    }
}
