package com.millennialmedia.android;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class m implements SensorEventListener {
	
	private long i;

    private float b, c, d;

    private float e, f, g;

    private float h;

    private long j;

    private long k;
    
    private long l_2;

    final l a;
	
	m(l owner) {
        this.a = owner;
        b = 0;
        c = 0;
        d = 0;
        e = 0;
        f = 0;
        g = 0;
        h = 0;
        i = 0;
        j = 0;
        k = 0;
        l_2 = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorevent) {
        i = sensorevent.timestamp / 1000000;
        b = sensorevent.values[0];
        c = sensorevent.values[1];
        d = sensorevent.values[2];

        // i is the event time in milliseconds (the timestamp is in nanoseconds). k is the time since
        // the last accepted reading; j starts at 0, so the first event always passes.
        k = i - j;

        // we're only interested in the last known values 
        // and we don't want to be called more than once
        // every 500ms (eliminate noisy events)
        if ( k > 500 )
        {
            l.access$100( a, b, c, d );
        	
        	// Change in the summed axes per unit of time: 1,2,3 after 0,0,0 with k = 10 gives h =
        	// 0.6.
        	h = Math.abs( b + c + d - e - f - g ) / k;
            l.access$100( a, b, c, d );
            
            if ( h > .2f )
            {
            	if( (i - l_2) >= 1000 )
            	{
            		l.access$000( a, h );
            	}
            	
            	// l_2 moves on every reading over 0.2, even when access$000 is skipped, so steady
            	// motion keeps postponing it.
            	l_2 = i;
            }
            e = b;
            f = c;
            g = d;
            j = i;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}
}
