/*
 * Simulates particles in a RenderScript kernel and draws them as OpenGL ES 2.0 points, tinted
 * either by a hue that cycles over a colour period or by one fixed colour. onSurfaceCreated
 * compiles the shader program and starts the colour cycle at a random phase. onSurfaceChanged must
 * follow it: it sizes the particle count from the surface and preferences, then creates and seeds
 * the script allocations. Each onDrawFrame draws the positions produced on the previous frame,
 * then runs the kernel and copies the new scaled positions into the vertex buffer. setForceCentre
 * and makeBang rewrite script inputs from outside the frame loop.
 */
package com.zendetor.flow.galaxy.particles.renderer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;

import com.zendetor.flow.galaxy.particles.PlayMode;
import com.zendetor.flow.galaxy.particles.R;
import com.zendetor.flow.galaxy.particles.ScriptC_activity;
import com.zendetor.flow.galaxy.particles.utils.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class OpenGLRenderer implements GLSurfaceView.Renderer {

    private static final Random RANDOM = new Random();
    /**
     * Set by initParticlesCount on each surface change; it sizes every per-particle array,
     * allocation and the vertex buffer.
     */
    public int particlesCount;

    /**
     * Start of the current colour period in epoch ms; the hue is the share of mColorPeriod elapsed
     * since then.
     */
    long mPeriodStartMillis;
    /**
     * Colour period in ms: 120000 by default, or 25000 once setMode picks mode_2.
     */
    int mColorPeriod = 120000;
    private PlayMode mMode;

    private RenderScript mRs;

    private FloatBuffer mDrawBuffer;
    private ScriptC_activity mScript;
    private int mProgramId;
    /**
     * Host copies of per-particle x,y pairs, two floats each, used to move data to and from the
     * script allocations.
     */
    private float[] particleXYs, particleScaledXYs, velocityXYs;
    private int uColorLocation;
    private int aPositionLocation;

    private Allocation velocityAllocation,
            positionAllocation,
            rotationAllocation;

    private Allocation positionScaledAllocation;
    private Allocation mParticlesIdAllocation;

    private ParticlesDistributionChanger particlesDistributionChanger;

    private int mSpeedPercentage = 100;
    private boolean mMultiColor = true;

    /**
     * Rotation flag sent to the script, flipped at the end of each colour period in mode_2.
     */
    private int mRotationEnabled = 1;

    private int mMonoColor = 0xffff00fb;

    /**
     * Surface size in pixels. It stays zero until onSurfaceChanged and is used to flip y in
     * setForceCentre and makeBang.
     */
    private float width;
    private float height;

    private Context mContext;

    private SharedPreferences sharedPreferences;

    private OpenGLRenderer(Context context) {
        mContext = context;
        mRs = RenderScript.create(context);
        mScript = new ScriptC_activity(mRs);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private void setMode(PlayMode mode) {
        this.mMode = mode;
        if(this.mMode == PlayMode.mode_2)
            mColorPeriod = 25000;
    }

    public void setSpeedPercentage(int speedPercentage){
        mSpeedPercentage = speedPercentage;
    }

    public void setMultiColorMode(boolean mode){
        mMultiColor = mode;
    }

    public void setMonoColor(int color){
        mMonoColor = color;
    }

    public static OpenGLRenderer createRendererWithMode(Context context, PlayMode mode) {
        OpenGLRenderer openGLRenderer = new OpenGLRenderer(context);
        openGLRenderer.setMode(mode);
        return  openGLRenderer;
    }

    /** Destroys the RenderScript context, and with it the script and its allocations. */
    public void destroy() {
        mRs.destroy();
    }

    public int getParticlesCount(){
        return particlesCount;
    }

    private int mOnDrawCount = 0;
    private long mLastMillis = 0;

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        initializeGlProgram();
        // Backdating the period start by a random part of the period makes the hue begin at a
        // random point of its cycle.
        long random_time = (long) (new Random().nextFloat() * mColorPeriod);
        mPeriodStartMillis = System.currentTimeMillis() - random_time;
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, final int surfaceWidth, final int surfaceHeight) {
        // The size must be stored first: the particle count, touchInitMode1 and setForceCentre all
        // read it, and the count throws on zero.
        snapshotDisplaySize(surfaceWidth, surfaceHeight);
        loadSettings();
        // 8 bytes per particle hold its x and y as two native-order floats, the layout the
        // attribute pointer below reads.
        mDrawBuffer = ByteBuffer.allocateDirect(getParticlesCount() * 8)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        gl10.glViewport(0, 0, surfaceWidth, surfaceHeight);
        uColorLocation = glGetUniformLocation(mProgramId, "u_Color");
        // Default colour; replaced below in mono mode, and on every frame in multi-colour mode.
        glUniform4f(uColorLocation, 0.0f, 0.0f, 1.0f, 1.0f);
        aPositionLocation = glGetAttribLocation(mProgramId, "a_Position");
        glVertexAttribPointer(aPositionLocation, 2, GL_FLOAT, false, 0, mDrawBuffer);
        glEnableVertexAttribArray(aPositionLocation);

        if(!mMultiColor)
            glUniform4f(uColorLocation, Color.red(mMonoColor) / 255f,
                    Color.green(mMonoColor) / 255f,
                    Color.blue(mMonoColor) / 255f,
                    1.0f);

        mScript.set_width(surfaceWidth);
        mScript.set_height(surfaceHeight);
        // Starts with six attraction points on a circle around the centre, which stay until other
        // centres are sent.
        setForceCentre(touchInitMode1());
        createAllocations();

        initializeAllocations(surfaceWidth, surfaceHeight, RANDOM);
        // Runs after loadSettings, so dT uses the stored speed.
        initializeScriptTimeAndCloseBehavior(surfaceWidth, surfaceHeight);
    }

    private void loadSettings() {
        initParticlesCount();
        initParticlesSpeedPercentage();

    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        mOnDrawCount++;

        // Frame pacing: a frame that comes less than 25 ms after the previous one sleeps until 30
        // ms have passed. For example, 10 ms gives a 20 ms sleep. mLastMillis starts at 0, so the
        // first frame never sleeps.
        long time = System.currentTimeMillis() - mLastMillis;
        mLastMillis = System.currentTimeMillis();
        if (time < 25) {
            try {
                Thread.sleep(30 - time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mOnDrawCount = 0;
        }

        // The put at the end of the previous frame left the position at the buffer's end, so it is
        // reset before drawing.
        mDrawBuffer.position(0);
        glClear(GL_COLOR_BUFFER_BIT);

        // When the period runs out it restarts, and in mode_2 the script's rotation flag also
        // toggles.
        if (System.currentTimeMillis() - mPeriodStartMillis > mColorPeriod) {
            mPeriodStartMillis = System.currentTimeMillis();
            if (mMode == PlayMode.mode_2) {
                mRotationEnabled = mRotationEnabled == 1 ? 0 : 1;
                rotationAllocation.copyFrom(new int[]{mRotationEnabled, 0});
                mScript.set_rotation_enable(rotationAllocation);
            }
        }

        if(mMultiColor) {
            // Elapsed ms times 360 over the period uses long integer division, so the hue is in
            // whole degrees. For example, 30000 ms into a 120000 ms period gives hue 90.
            float[] colorCircle = new float[]{(System.currentTimeMillis() - mPeriodStartMillis) * 360 / mColorPeriod, 1f, 1f};
            int color = Color.HSVToColor(colorCircle);
            glUniform4f(uColorLocation, Color.red(color) / 255f,
                    Color.green(color) / 255f,
                    Color.blue(color) / 255f,
                    1.0f);
        }

        // Draws what the previous frame wrote; on the first frame that is the zeros of the new
        // direct buffer.
        glDrawArrays(GL_POINTS, 0, getParticlesCount());

        // Runs the update kernel once per particle id, then copies the script's scaled positions
        // back for the next draw.
        mScript.forEach_update_particle_kernel(mParticlesIdAllocation);
        mScript.get_scaled_position().copyTo(particleScaledXYs);
        mDrawBuffer.position(0);
        mDrawBuffer.put(particleScaledXYs);
    }

    /**
     * Pulls the current positions and velocities from the script and lays the particles out in a
     * spiral around (x, y). y is flipped, each axis gets up to 5 px of random jitter, and both
     * arrays are uploaded back. particlesDistributionChanger must already have been assigned by
     * lazyInitParticlesDistributor's thread.
     */
    public void makeBang(float x, float y){
        mScript.get_position().copyTo(particleXYs);
        mScript.get_velocity().copyTo(velocityXYs);
        particlesDistributionChanger.mutateDistributionToBang(particleXYs, velocityXYs, x + (RANDOM.nextFloat() * 10 - 5), height -y + (RANDOM.nextFloat() * 10 - 5));
        positionAllocation.copyFrom(particleXYs);
        velocityAllocation.copyFrom(velocityXYs);
        mScript.set_position(positionAllocation);
        mScript.set_velocity(velocityAllocation);
    }

    /**
     * Sends x,y pairs to the script as force centres, flipping y from top-down to bottom-up: with
     * height 1920, y 100 becomes 1820. Each call builds a new allocation sized to the number of
     * pairs.
     */
    public void setForceCentre(float[] xyCenter) {
        float []centre = new float[xyCenter.length];
        for(int i = 0; i < xyCenter.length / 2; i++){
            centre[i * 2] = xyCenter[i*2];
            centre[i*2 + 1] = height - xyCenter[i*2+1];
        }
        Allocation array = Allocation.createSized(mRs, Element.F32_2(mRs), xyCenter.length / 2);
        array.copyFrom(centre);
        mScript.set_touches(array);
    }


    /**
     * Returns six points 60 degrees apart on a circle around the surface centre, with radius
     * min(width, height) divided by a random 1.6 to 2.6. Example: 1080x1920 with divisor 2 gives
     * radius 540 and a first point of (1080, 960).
     */
    public float[] touchInitMode1() {
        float[] initCentre = new float[12];
        float rangeDivisor = new Random().nextFloat() + 1.6f;
        float range = ( width < height ? width : height) / rangeDivisor;

        for (int j = 0; j < 6; j++) {
            double angle = 2 * Math.PI * j / 6;
            initCentre[j * 2] = (float) (width / 2 + range * cos(angle));
            initCentre[j * 2 + 1] = (float) (height / 2 + range * sin(angle));

        }

        return  initCentre;

    }

    private void initializeGlProgram() {
        glEnable(GL_BLEND);
        // Only the second blend function stays in effect: additive blending, so overlapping points
        // brighten.
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
        glBlendFunc(GL_ONE, GL_ONE);
        glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        int vertexShader = ShaderUtils.createShader(mContext, GL_VERTEX_SHADER, R.raw.vertex_shader);
        int fragmentShader = ShaderUtils.createShader(mContext, GL_FRAGMENT_SHADER, R.raw.fragment_shader);

        mProgramId = ShaderUtils.createProgram(vertexShader, fragmentShader);
        glUseProgram(mProgramId);
    }

    private void initParticlesCount() {
        int particlesBaseCount = getParticlesBaseCount();
        float xCount = getParticlesCountPercentage() / 100f;
        // With p the stored percentage over 100, count = (p² + p + 0.5)·0.8·base. So p 0.5 gives
        // exactly base, p 1 gives twice base, and p 0 gives 0.4 times base.
        particlesCount = (int) ((xCount * xCount + xCount + 0.5f) * 0.8f * particlesBaseCount);
    }

    private void initParticlesSpeedPercentage() {
        int value = sharedPreferences.getInt("extra.speed.value", 50);
        setSpeedPercentage(value);
    }

    private int getParticlesBaseCount() {
        if(width == 0 || height == 0)
            throw new IllegalStateException("Error while calculating particles count");

        // Long math keeps width·height·80000 from overflowing int: 1080x1920 gives 165,888,000,000
        // / 2,208,000 = 75130 in mode_1, and half that in mode_2.
        if (mMode == PlayMode.mode_2)
            return (int) ((long) width * (long) height * 40000 / (1920 * 1150));
        return (int) ((long) width * (long) height * 80000 / (1920 * 1150));
    }

    private int getParticlesCountPercentage() {
        return sharedPreferences.getInt("extra.particles.count.percentage.value", 50);
    }

    private void snapshotDisplaySize(final int surfaceWidth, final int surfaceHeight) {
        width = surfaceWidth;
        height = surfaceHeight;
    }

    private void initializeScriptTimeAndCloseBehavior(final int surfaceWidth, final int surfaceHeight) {
        // The time step grows with the surface diagonal and the speed. 1080x1920 has a diagonal of
        // about 2203, giving 9.84, and times 0.725 at speed 50 that is about 7.14.
        float dT = (float)(sqrt((long) surfaceWidth * surfaceWidth + (long) surfaceHeight * surfaceHeight) * 10 / 2238.0) * (0.65f +  mSpeedPercentage * 0.15f /100);
        mScript.set_dT(dT);
        // The close radius scales with the area ratio: 1080x1920 gives 0.5625·1.670·10 ≈ 9.39.
        mScript.set_close_r(surfaceWidth / 1920f * surfaceHeight / 1150f * 10);
    }

    private void createAllocations() {
        positionAllocation = Allocation.createSized(mRs, Element.F32_2(mRs), getParticlesCount());
        velocityAllocation = Allocation.createSized(mRs, Element.F32_2(mRs), getParticlesCount());
        positionScaledAllocation = Allocation.createSized(mRs, Element.F32_2(mRs), getParticlesCount());
        // Holds the rotation flag in its first int; the second is always sent as 0.
        rotationAllocation = Allocation.createSized(mRs, Element.I32_2(mRs), 1);
        // Particle indices 0 to count−1; the kernel is launched over this allocation.
        mParticlesIdAllocation = Allocation.createSized(mRs, Element.U32(mRs), getParticlesCount());

    }

    private void initializeAllocations(final int surfaceWidth, final int surfaceHeight, Random RANDOM) {
        particleXYs = new float[getParticlesCount() * 2];
        particleScaledXYs = new float[getParticlesCount() * 2];
        velocityXYs = new float[getParticlesCount() * 2];
        for (int i = 0; i < getParticlesCount(); i++) {
            // Uniform random positions over the surface, with every particle at rest.
            particleXYs[i * 2] = RANDOM.nextFloat() * surfaceWidth;
            particleXYs[i * 2 + 1] = RANDOM.nextFloat() * surfaceHeight;
            velocityXYs[i * 2] = 0;
            velocityXYs[i * 2 + 1] = 0;
        }

        // mode_1 starts without rotation and mode_2 with it.
        int[] rotationEnabled = new int[2];
        if (mMode == PlayMode.mode_1)
            rotationEnabled[0] = 0;
        else
            rotationEnabled[0] = 1;

        int[] mParticlesIds = new int[getParticlesCount()];
        for (int i = 0; i < mParticlesIds.length; i++) {
            mParticlesIds[i] = i;
        }

        velocityAllocation.copyFrom(velocityXYs);
        positionAllocation.copyFrom(particleXYs);
        rotationAllocation.copyFrom(rotationEnabled);
        mParticlesIdAllocation.copyFrom(mParticlesIds);

        mScript.set_velocity(velocityAllocation);
        mScript.set_position(positionAllocation);
        mScript.set_scaled_position(positionScaledAllocation);
        mScript.set_rotation_enable(rotationAllocation);
    }

    /**
     * Builds the spiral tables on a background thread from the count at call time, so it belongs
     * after onSurfaceChanged.
     */
    public void lazyInitParticlesDistributor() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                particlesDistributionChanger = new ParticlesDistributionChanger(getParticlesCount());
            }
        }).start();

    }

}
