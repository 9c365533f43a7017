/*
 * Listens to the accelerometer and calls the registered OnShakeListener when the device moves fast
 * enough. The constructor registers with the sensor service at game rate, and setShakeListener
 * supplies the callback that onSensorChanged invokes.
 */
package com.welravio.app.digitalcity.api;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener {

	String TAG = "ShakeListener";
	private Context context=null;
	private long lastTime;
	private SensorManager sensorManager;
	private Sensor sensor;
	private float lastX;
	private float lastY;
	private float lastZ;
	private OnShakeListener listener;
	
	public interface OnShakeListener {
		public void onShake();
	}
	
	public ShakeListener(Context context) {
		this.context = context;
		registerSensor();
	}
	
	public void registerSensor(){
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		// If the sensor service or the accelerometer is missing, nothing is registered and onShake
		// never fires.
		if (sensor != null) {
			// 参数三，检测的精准度
			sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void setShakeListener(OnShakeListener listener){
		this.listener = listener;
	}	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long curTime = System.currentTimeMillis();
		// 每70毫秒检测一次
		if ((curTime - lastTime) >= 70L) {
			long diffTime = (curTime - lastTime);
			lastTime = curTime;

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;

			lastX = x;
			lastY = y;
			lastZ = z;

			// 速度达到阈值时，触发摇一摇事件
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
					+ deltaZ * deltaZ) / diffTime * 10000.0;
			if (speed >= 3000.0) {
				listener.onShake();
			}
		}
	}

}
