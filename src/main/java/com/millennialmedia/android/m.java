package com.millennialmedia.android;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class m implements SensorEventListener {
	
	private long now;

    private float x, y, z;

    private float lastX, lastY, lastZ;

    private float speed;

    private long lastUpdate;

    private long elapsed;
    
    private long lastShake;

    final l owner;
	
	m(l owner) {
        this.owner = owner;
        x = 0;
        y = 0;
        z = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
        speed = 0;
        now = 0;
        lastUpdate = 0;
        elapsed = 0;
        lastShake = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorevent) {
        now = sensorevent.timestamp / 1000000;
        x = sensorevent.values[0];
        y = sensorevent.values[1];
        z = sensorevent.values[2];

        // now is the event time in milliseconds (the timestamp is in nanoseconds). elapsed is the time
        // since the last accepted reading; lastUpdate starts at 0, so the first event always passes.
        elapsed = now - lastUpdate;

        // we're only interested in the last known values 
        // and we don't want to be called more than once
        // every 500ms (eliminate noisy events)
        if ( elapsed > 500 )
        {
            l.access$100( owner, x, y, z );
        	
        	// Change in the summed axes per unit of time: 1,2,3 after 0,0,0 with elapsed = 10 gives
        	// speed = 0.6.
        	speed = Math.abs( x + y + z - lastX - lastY - lastZ ) / elapsed;
            l.access$100( owner, x, y, z );
            
            if ( speed > .2f )
            {
            	if( (now - lastShake) >= 1000 )
            	{
            		l.access$000( owner, speed );
            	}
            	
            	// lastShake moves on every reading over 0.2, even when access$000 is skipped, so steady
            	// motion keeps postponing it.
            	lastShake = now;
            }
            lastX = x;
            lastY = y;
            lastZ = z;
            lastUpdate = now;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
