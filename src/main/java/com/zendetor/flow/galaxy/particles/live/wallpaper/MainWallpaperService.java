/*
 * Builds the wallpaper's renderer from the default shared preferences. The stored mode picks the
 * particle mode, and the mono flag chooses between the renderer's cycling hue and one stored
 * colour. OpenGLES2Engine.onCreate calls getNewRenderer once per engine, and only when the device
 * reports OpenGL ES 2.0 support.
 */
package com.zendetor.flow.galaxy.particles.live.wallpaper;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;

import com.zendetor.flow.galaxy.particles.PlayMode;
import com.zendetor.flow.galaxy.particles.activity.MainActivity;
import com.zendetor.flow.galaxy.particles.renderer.OpenGLRenderer;

public class MainWallpaperService extends OpenGLES2WallpaperService {

    @Override
    GLSurfaceView.Renderer getNewRenderer() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        OpenGLRenderer openGLRenderer;

        // Any stored mode other than MODE_1 selects mode_2.
        int mode = sharedPreferences.getInt(MainActivity.EXTRA_MODE, MainActivity.MODE_1);
        if (mode == MainActivity.MODE_1)
            openGLRenderer = OpenGLRenderer.createRendererWithMode(this, PlayMode.mode_1);
        else
            openGLRenderer = OpenGLRenderer.createRendererWithMode(this, PlayMode.mode_2);

        // The renderer's onSurfaceChanged later replaces this with the speed stored under its own
        // preference key.
        openGLRenderer.setSpeedPercentage(100);

        boolean isMonoColor = sharedPreferences.getBoolean(MainActivity.EXTRA_MODE_MONO, false);

        // Mono mode turns off the per-frame hue; the colour passed next is applied once, in the
        // renderer's onSurfaceChanged.
        openGLRenderer.setMultiColorMode(!isMonoColor);

        if (isMonoColor)
            openGLRenderer.setMonoColor(sharedPreferences.getInt(MainActivity.EXTRA_PLAY_1_COLOR, MainActivity.PLAY_1_DEFAULT_COLOR));

        return openGLRenderer;
    }

}
