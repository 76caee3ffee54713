/*
 * Precomputes lookup tables so a particle layout can be rewritten quickly into a two-turn spiral.
 * The constructor walks angles in degrees from 0.01 in steps of 720/(0.9·count) and stores sin,
 * cos and 1/√angle, keyed by the exact float angle. mutateDistributionToBang repeats the same
 * float accumulation, so its keys match the stored ones.
 */
package com.zendetor.flow.galaxy.particles.renderer;

import java.util.HashMap;
import java.util.Map;

public class ParticlesDistributionChanger {

    static final float ANGLE_INITIAL = 0.01f;
    static final float ROTATION_ANGLE = 720f;
    /*STEP CHANGING FOR SIN AND COS ANGLE */
    private float angleChangeStep;

    private Map<Float, Double> oneSqrtValues;
    private Map<Float, Double> cosValues;
    private Map<Float, Double> sinValues;

    public ParticlesDistributionChanger(int particlesCount) {
        // Example: 1000 particles give a step of 0.8°, which is about 900 angles, so a bang places
        // about 90% of the particles.
        setAngleChangeStep(720 / (particlesCount * 0.9f));
        int mapSize = (int) (719.99f/getAngleChangeStep() + 2);
        sinValues = new HashMap<>(mapSize, 0.5f);
        cosValues = new HashMap<>(mapSize, 0.5f);
        oneSqrtValues = new HashMap<>(mapSize, 0.5f);
        for (float angle = ANGLE_INITIAL; angle <= ROTATION_ANGLE; angle+= getAngleChangeStep()){
            sinValues.put(angle, Math.sin(degreeToRadians(angle)));
            cosValues.put(angle, Math.cos(degreeToRadians(angle)));
            oneSqrtValues.put(angle, 1 / Math.sqrt(angle));
        }
    }

    public void mutateDistributionToBang(float[] particleXYs, float[] velocityXYs, final float xOffset, final float yOffset) {

        int currentParticle = 0;

        if(oneSqrtValues == null || sinValues == null || cosValues == null )
            return;

        final float MAX_RADIUS = 50f + 160f;
        // Works out to 50.
        final float SMALL_RADIUS = 50f * MAX_RADIUS / (160f + 50f);

        for (float i = ANGLE_INITIAL; i < ROTATION_ANGLE; i += getAngleChangeStep()) {
            // r = 50 + 160/√angle: 1650 px at 0.01° and about 56 px at 720°, so the spiral winds
            // inward.
            double r = SMALL_RADIUS + (oneSqrtValues.get(i) * 160f);
            float x = (float) (cosValues.get(i) * r);
            float y = (float) (sinValues.get(i) * r);
            particleXYs[currentParticle++] = x + xOffset;
            particleXYs[currentParticle++] = y + yOffset;

            // Placed particles start at rest; particles past the last angle keep their positions
            // and velocities.
            velocityXYs[currentParticle - 2] = 0;
            velocityXYs[currentParticle - 1] = 0;
        }

    }



    public float getAngleChangeStep() {
        return angleChangeStep;
    }

    public void setAngleChangeStep(float angleChangeStep) {
        this.angleChangeStep = angleChangeStep;
    }

    private static double degreeToRadians(final float degAngle){
        return degAngle * Math.PI * 2 / 360;
    }
}
