/*
 * Sends accelerometer readings through Robolectric's sensor manager and checks the orientation
 * that RenraTiaNativeActivity requests. A positive y tilt gives landscape and a negative one gives
 * reverse landscape, while a later small tilt back leaves the orientation unchanged. The sensor is
 * added before the activity is built, so it already exists when the activity looks for an
 * accelerometer.
 */
package com.renratia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class TiltTest {

    /**
     * One accelerometer instance is used both for registration and for readings, so each event
     * carries the sensor that the listeners were registered for.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Test
    public void tiltPicksLandscapeSideAndIgnoresSmallTiltsAfterFirst() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(accelerometer);
        RenraTiaNativeActivity activity = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup().get();

        // Example: y 5 and z 8 give a tilt of about atan(5/8), roughly 0.56 rad, well past the
        // 0.15 rad step.
        shadowSensors.sendSensorEventToListeners(reading(0, 5, 8));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Here the tilt is about 0.56 rad the other way, which flips the orientation to reverse
        // landscape.
        shadowSensors.sendSensorEventToListeners(reading(0, -5, 8));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        // About 0.1 rad the other way: under the 0.15 rad needed to flip.
        shadowSensors.sendSensorEventToListeners(reading(0, 1, 9.8f));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }

    private SensorEvent reading(float x, float y, float z) {
        // The timestamp is fixed, so readings differ only in their values.
        return SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, z}).setTimestamp(1).build();
    }
}
