package com.ralrinix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class SpaceWallpaper extends WallpaperService {
    public static final String SHARED_PREFS_NAME = "spacesettings";
    SharedPreferences mSharedPrefs;
    SensorManager mSM;

    @Override
    public void onCreate() {
        super.onCreate();
        mSM = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public Engine onCreateEngine() {
        return new SpaceEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Until the background load builds mGame, every callback checks for null and the event is
     * dropped.
     */
    public class SpaceEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private GameEngine mGame;
        private SurfaceHolder mSurfaceHolder;
        private final AsyncTask<Void, Void, Void> loadprefs;

        public SpaceEngine() {
            super();
            // Preferences are loaded off the main thread. The game is built in onPostExecute, on
            // the main thread.
            loadprefs = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // setThreadPriority acts on the calling thread, the task's own.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    mSharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // mSharedPrefs belongs to the service, so every engine it creates reads the
                    // same preferences. The held surface is this engine's own.
                    mGame = new GameEngine(null, GameMode.WALLPAPER, getApplication(), getBaseContext(), getResources(), mSharedPrefs);

                    mGame.setVibrate((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));

                    // The surface can be created before the game exists. onSurfaceCreated then
                    // parks it in mSurfaceHolder to be handed over here.
                    if (mSurfaceHolder != null)
                        mGame.setSurfaceHolder(mSurfaceHolder);

                    // The wallpaper may already be showing; the game then starts at once.
                    if (isVisible())
                        onVisibilityChanged(true);
                }
            };
            loadprefs.execute();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Has an effect only if mGame is already built at this point. The state is set again
            // whenever the wallpaper becomes visible with the game built.
            setClickAbleState();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // An engine destroyed before its load finishes builds no game.
            loadprefs.cancel(false);

            if (mGame != null) {

                mGame.destroy();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (mGame != null)
                mGame.onSharedPreferenceChanged(sharedPreferences, key);
        }

        private void setClickAbleState() {
            if (mGame != null) {
                // Touch events stay on if any of the three click actions is something other than
                // NONE. They are read from the settings, which the game reads in the background.
                if (isNone("single_click_action") && isNone("double_click_action") && isNone("second_click_action"))
                    setTouchEventsEnabled(false);
                else
                    setTouchEventsEnabled(true);
            }
        }

        private boolean isNone(String clickAction) {
            return ClickAction.NONE.toString().equals(mSharedPrefs.getString(clickAction, null));
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (mGame != null) {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                int rot;
                // getOrientation gives the display rotation as 0 to 3 quarter turns. The game gets
                // the opposite angle, e.g. 1 (90°) becomes 270, and unknown values become 0.
                int r = display.getOrientation();
                if (r == 1)
                    rot = 270;
                else if (r == 3)
                    rot = 90;
                else if (r == 2)
                    rot = 180;
                else
                    rot = 0;
                mGame.setRotation(rot);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            if (mGame != null) {
                mGame.setSurfaceHolder(holder);
            } else {
                // The held surface is never cleared after it is passed on.
                mSurfaceHolder = holder;
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mGame != null)
                mGame.onSurfaceDestroyed(holder);
        }


        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            if (mGame != null)
                mGame.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (mGame != null) {
                // The touch state follows the click settings.
                setClickAbleState();
                mGame.onVisibilityChanged(visible);
            }
        }
    }
}
