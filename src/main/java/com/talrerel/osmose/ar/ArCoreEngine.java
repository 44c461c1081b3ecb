/*
 * Drives an ARCore session for a libGDX renderer and reports the camera pose to an
 * ArFrameListener. createSession builds the session, resumeSession starts it with a gravity
 * sensor, and pauseSession stops both. pause() runs once per frame: on the first call after
 * disposeResources it builds the camera background and subscribes to point-cloud mode. It then
 * updates the frame, records orientation, light estimate and field of view, draws the camera
 * image, and, while ARCore is tracking, anchors to the lowest upward-facing plane and sends the
 * camera pose relative to that anchor. setActivity and setPhase must be called first, because
 * session creation and every frame use them.
 */
package com.talrerel.osmose.ar;

import android.app.Activity;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.LightEstimate;
import com.google.ar.core.Plane;
import com.google.ar.core.PointCloud;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.talrerel.osmose.callbacks.ArFrameListener;
import com.talrerel.osmose.callbacks.ArSession;
import com.talrerel.osmose.callbacks.ArSession2;
import com.talrerel.osmose.callbacks.ArTracker;
import com.talrerel.osmose.callbacks.TrackerSink;
import com.talrerel.osmose.callbacks.TrackingStates;
import com.talrerel.osmose.sensors.AndroidSensorProvider;
import com.talrerel.osmose.sensors.MotionSensors;
import com.talrerel.osmose.sensors.SensorDataListener;
import com.talrerel.common.observable.Subscription;
import com.talrerel.common.observable.ValueListener;

import java.util.Collection;
import java.util.Iterator;

public final class ArCoreEngine implements ArTracker, TrackerSink, ArSession, ArSession2
{
	private Activity activity;
	private ArFrameListener listener;

	private int imageWidth;
	private int imageHeight;
	private double fieldOfView;

	private final MotionSensors sensors = new MotionSensors();

	private Session session;
	private Anchor anchor;

	/**
	 * Guards anchor, initialized and searchStartMillis, which pause(), resetSearch and
	 * disposeResources all change.
	 */
	private final Object anchorLock = new Object();
	/**
	 * Set by the point-cloud subscription when the mode switches from enable to disable, and
	 * consumed once at the end of the next frame.
	 */
	private boolean ptCloudReset;
	private ArFrameListener.PointCloudMode ptCloudMode;
	private boolean initialized;
	private long searchStartMillis;
	private LightEstimate lightEstimate;
	private final Object lightLock = new Object();

	private boolean portrait = true;

	private BackgroundRenderer backgroundRenderer;
	private Subscription subscription;
	private final TrackingStatus trackingStatus = new TrackingStatus();

	/**
	 * While true, pause() does nothing and setSensing(true) is not forwarded, so frames only run
	 * between resumeSession and pauseSession.
	 */
	private boolean sessionPaused = true;

	@Override
	public final void createSession()
	{
		session = new Session(activity);
		Config config = new Config(session);
		session.configure(config);
		sessionPaused = true;
	}

	@Override
	public final void pauseSession()
	{
		sessionPaused = true;
		session.pause();
		setSensing(false);
		sensors.detach();
	}

	@Override
	public final void resumeSession()
	{
		try
		{
			session.resume();
			// The flag is cleared only after resume succeeds; a camera failure is rethrown
			// unchecked and leaves the session marked paused.
			sessionPaused = false;
		}
		catch (CameraNotAvailableException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// The gravity provider feeds sensors.getGravity(), which each frame reads for the
		// orientation state.
		sensors.attach(new MotionSensors.ProviderFactory<SensorDataListener, AndroidSensorProvider>()
		{
			@Override
			public final AndroidSensorProvider create(SensorDataListener sensorDataListener)
			{
				return new AndroidSensorProvider(activity, sensorDataListener, SensorDataListener.SensorType.GRAVITY);
			}
		});
	}

	@Override
	public final void disposeResources()
	{
		// Locks are taken in the order anchorLock then lightLock; code that takes both must keep
		// that order.
		synchronized (anchorLock)
		{
			anchor = null;
			synchronized (lightLock)
			{
				lightEstimate = null;
			}
		}

		// Clearing this makes the next frame rebuild the renderer and run setupCamera again, which
		// also re-subscribes.
		cameraTextureReady = false;

		if (subscription != null)
		{
			subscription.cancel();
			subscription = null;
		}
		if (backgroundRenderer != null)
		{
			backgroundRenderer.dispose();
			backgroundRenderer = null;
		}
	}

	@Override
	public final ArTracker.EngineType getEngine()
	{
		return ArTracker.EngineType.ARCORE_ENGINE;
	}

	private boolean cameraTextureReady;

	@Override
	public final void pause()
	{
		if (sessionPaused) return;

		try
		{
			// The texture must be handed to the session before update() so that ARCore writes the
			// camera image into it.
			if (!cameraTextureReady)
			{
				backgroundRenderer = new BackgroundRenderer();
				session.setCameraTextureName(backgroundRenderer.textureIds[0]);
			}

			Frame frame = session.update();
			Camera camera = frame.getCamera();

			if (!cameraTextureReady)
			{
				// setupCamera needs the first frame's camera to read the image dimensions.
				setupCamera(camera);
				cameraTextureReady = true;
			}

			{
				org.ejml.simple.SimpleMatrix gravity = sensors.getGravity();
				Vector3 up = new Vector3((float) gravity.get(0), (float) gravity.get(1), (float) gravity.get(2));
				// A positive z component of gravity marks the orientation as not enough; any other
				// value marks it as enough.
				boolean phoneUp = up.z > 0;
				if (phoneUp)
				{
					trackingStatus.setOrientationState(TrackingStates.OrientationState.ORIENTATION_NOT_ENOUGH);
				}
				else
				{
					trackingStatus.setOrientationState(TrackingStates.OrientationState.ORIENTATION_ENOUGH);
				}
			}

			synchronized (lightLock)
			{
				lightEstimate = frame.getLightEstimate();
			}

			float[] matProj = new float[16];
			frame.getCamera().getProjectionMatrix(matProj, 0, 1f, 100);
			// The projection matrix is column-major, so element 5 or 0 holds the cotangent of half
			// the vertical or horizontal angle. For example, a value of 1 gives 2·atan(1) = 90
			// degrees.
			fieldOfView = 2 * 57.295776f * Math.atan(1 / matProj[isPortrait() ? 5 : 0]);

			// When the camera image spans the screen width, derive the field of view from the visible screen height
			if (backgroundRenderer.width == Gdx.graphics.getWidth())
			{
				float halfImageHeight = backgroundRenderer.height / 2f;
				float tanHalfFov = (float) Math.tan(fieldOfView * 0.017453292f / 2);
				// For example, with a 60 degree field, a scaled image height of 2000 and a screen
				// height of 1600: tan 30° ≈ 0.577, and 800·0.577/1000 ≈ 0.462, which gives atan ≈
				// 24.8°, so the field becomes 49.6 degrees.
				fieldOfView = (float) Math.atan(Gdx.graphics.getHeight() / 2f * tanHalfFov / halfImageHeight) * 2f * 57.295776f;
			}

			// Render
			if (cameraTextureReady)
			{
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, backgroundRenderer.textureIds[0]);
				backgroundRenderer.shader.begin();
				// The shader maps the centred background mesh through the renderer's own camera.
				backgroundRenderer.shader.setUniformMatrix("camTransform", backgroundRenderer.camera.combined);
				backgroundRenderer.mesh.render(backgroundRenderer.shader, GLES20.GL_TRIANGLES);
				backgroundRenderer.shader.end();
			}

			// AR Code
			if (camera.getTrackingState().equals(TrackingState.TRACKING))
			{
				synchronized (anchorLock)
				{
					// initialized turns true only after 2 seconds of continuous tracking, so no
					// anchor is placed while tracking is still settling.
					if (initialized)
					{
						float[] touchMatrix = new float[16];

						if (anchor == null)
						{
							// HorizontalUpwardPlane
							Collection<Plane> planeCollection = session.getAllTrackables(Plane.class);
							Plane lowestPlane = null;
							if (!planeCollection.isEmpty())
							{
								Iterator<Plane> iterator = planeCollection.iterator();
								float lowestY = Float.MAX_VALUE;

								while (iterator.hasNext())
								{
									Plane plane = iterator.next();

									// Among tracked, upward-facing planes, the one whose centre
									// has the smallest y is kept. No pose is reported on the frame
									// that creates the anchor.
									if (plane.getTrackingState() == TrackingState.TRACKING //
											&& plane.getType() == Plane.Type.HORIZONTAL_UPWARD_FACING
											&& plane.getCenterPose().ty() < lowestY)
									{
										lowestY = plane.getCenterPose().ty();
										lowestPlane = plane;
									}
								}
							}
							if (lowestPlane != null)
							{
								anchor = lowestPlane.createAnchor(lowestPlane.getCenterPose());
							}
						}
						else
						{
							anchor.getPose().inverse().toMatrix(touchMatrix, 0);
							trackingStatus.setTrackingState(TrackingStates.TrackingPhase.TRACKING);
							
							float[] poseMatrix = new float[16];
							camera.getDisplayOrientedPose().toMatrix(poseMatrix, 0);
							float[] cameraMatrix = new float[16];
							// cameraMatrix is the inverse anchor pose times the camera pose, which
							// is the camera pose expressed in the anchor's frame.
							Matrix.multiplyMM(cameraMatrix, 0, touchMatrix, 0, poseMatrix, 0);

							Vector3 pos;
							Vector3 frontVector;
							Vector3 upVector;
							if (portrait)
							{
								// Column 3 is the translation, scaled by 1000 from ARCore's metre
								// units. The negated column 2 is the viewing direction, since the
								// camera looks down its negative z axis.
								pos = (new Vector3(cameraMatrix[12], cameraMatrix[13], cameraMatrix[14])).scl(1000f);
								frontVector = (new Vector3(-cameraMatrix[8], -cameraMatrix[9], -cameraMatrix[10])).nor();
								upVector = (new Vector3(cameraMatrix[0], cameraMatrix[1], cameraMatrix[2])).nor();
							}
							else
							{
								pos = (new Vector3(cameraMatrix[12], cameraMatrix[13], cameraMatrix[14])).scl(1000f);
								frontVector = (new Vector3(-cameraMatrix[8], -cameraMatrix[9], -cameraMatrix[10])).nor();
								// The up vector is column 1 (the y axis) in this branch and column
								// 0 in the other. The portrait field is set to the inverse of
								// isPortrait() in setupCamera.
								upVector = (new Vector3(cameraMatrix[4], cameraMatrix[5], cameraMatrix[6])).nor();
							}

							listener.updateCamera(pos.x, pos.y, pos.z, //
									upVector.x, upVector.y, upVector.z, //
									frontVector.x, frontVector.y, frontVector.z, //
									0f, 0f, 0f);

							if (ptCloudMode == ArFrameListener.PointCloudMode.PT_CLOUD_ENABLE)
							{
								PointCloud ptCloud = frame.acquirePointCloud();
								// The points are in world space, so the inverse anchor matrix is
								// passed alongside them. Every acquired point cloud must be
								// released.
								listener.readPixels(ptCloud.getPoints(), touchMatrix);
								ptCloud.release();
							}
						}
					}
					else
					{
						// Until 2000 ms have passed since searchStartMillis, the phase stays
						// INITIALIZING.
						if (TimeUtils.timeSinceMillis(searchStartMillis) > 2000)
						{
							initialized = true;
						}
						trackingStatus.setTrackingState(TrackingStates.TrackingPhase.INITIALIZING);
					}
				}
			}
			else
			{
				// Losing tracking discards the anchor and restarts the 2-second wait.
				resetSearch();
			}

			if (ptCloudReset)
			{
				// A null cloud and a null matrix tell the listener that the point cloud was
				// switched off.
				listener.readPixels(null, null);
				ptCloudReset = false;
			}
		}
		catch (Exception e)
		{
			// Any failure ends the current frame early; the next call tries again.
			e.printStackTrace();
		}
	}

	private void setupCamera(Camera viewCamera)
	{
		final int[] dims = viewCamera.getTextureIntrinsics().getImageDimensions();
		imageWidth = dims[0];
		imageHeight = dims[1];

		// Scale the camera image so that it covers the whole screen while keeping its aspect ratio
		boolean portraitDisplay = isPortrait();
		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();
		// The camera image is landscape, so on a portrait display its width runs along the screen
		// height.
		float imageAlongHeight = portraitDisplay ? imageWidth : imageHeight;
		float imageAlongWidth = portraitDisplay ? imageHeight : imageWidth;
		float scale;
		// The scale is chosen so that the image covers the screen. For example, a 1920x1080 image
		// on a 1080x2340 portrait screen: 2340/1080 ≈ 2.17 is not below 1920/1080 ≈ 1.78, so the
		// scale is 2340/1920 ≈ 1.219, giving 2340x1316.
		if (screenHeight / screenWidth < imageAlongHeight / imageAlongWidth)
		{
			scale = screenWidth / imageAlongWidth;
		}
		else
		{
			scale = screenHeight / imageAlongHeight;
		}
		Vector2 scaledSize = new Vector2(imageWidth * scale, imageHeight * scale);
		backgroundRenderer.width = (int) scaledSize.x;
		backgroundRenderer.height = (int) scaledSize.y;
		// This centres the quad on the origin; the halving is integer division.
		float left = -backgroundRenderer.width / 2;
		float bottom = -backgroundRenderer.height / 2;
		// Each vertex holds x, y, z, u, v; v runs from 1 at the bottom to 0 at the top.
		backgroundRenderer.mesh.setVertices(new float[]{
				left, bottom, 0f, 0f, 1f,
				backgroundRenderer.width + left, bottom, 0f, 1f, 1f,
				backgroundRenderer.width + left, backgroundRenderer.height + bottom, 0f, 1f, 0f,
				left, bottom + backgroundRenderer.height, 0f, 0f, 0f});
		if (portraitDisplay)
		{
			// The quad is turned by -90 degrees about Z so the image stands upright on a portrait
			// display.
			backgroundRenderer.mesh.transform(new Matrix4().setToRotation(Vector3.Z, -90f));
		}
		backgroundRenderer.camera.update();

		setSensing(true);
		synchronized (anchorLock)
		{
			anchor = null;
		}

		// The subscription is kept so that disposeResources can cancel it.
		subscription = listener.observePointCloudMode().subscribe(new ValueListener<ArFrameListener.PointCloudMode>()
		{
			@Override
			public final void onChanged(ArFrameListener.PointCloudMode pointCloudMode)
			{
				if (pointCloudMode == ArFrameListener.PointCloudMode.PT_CLOUD_DISABLE //
						&& ptCloudMode == ArFrameListener.PointCloudMode.PT_CLOUD_ENABLE)
				{
					ptCloudReset = true;
				}
				ptCloudMode = pointCloudMode;
			}
		});
		searchStartMillis = TimeUtils.millis();
		trackingStatus.setTrackingState(TrackingStates.TrackingPhase.SEARCHING);
		portrait = !isPortrait();
	}

	/**
	 * Restarts the plane search: the anchor is dropped, the phase goes back to SEARCHING, and the
	 * 2-second initialization wait begins again.
	 */
	private void resetSearch()
	{
		synchronized (anchorLock)
		{
			anchor = null;
			trackingStatus.setTrackingState(TrackingStates.TrackingPhase.SEARCHING);
			searchStartMillis = TimeUtils.millis();
			initialized = false;
		}
	}

	@Override
	public final void reset()
	{
		
	}

	private void setSensing(boolean toggle)
	{
		// Turning sensing off is always forwarded; turning it on is forwarded only while the
		// session is running.
		if (!toggle || !sessionPaused) listener.setArActive(toggle);
	}

	@Override
	public final int getWidth()
	{
		return imageWidth;
	}

	@Override
	public final int getHeight()
	{
		return imageHeight;
	}

	@Override
	public final float getAspectRatio()
	{
		// Returns the field of view in degrees from the latest frame, or 0 before the first frame.
		return (float) fieldOfView;
	}

	@Override
	public final boolean isTracking()
	{
		synchronized (lightLock)
		{
			// Reports true only when the latest frame gave a valid light estimate.
			return lightEstimate != null && lightEstimate.getState().equals(LightEstimate.State.VALID);
		}
	}

	@Override
	public final float getZoom()
	{
		synchronized (lightLock)
		{
			if (isTracking())
			{
				final float MAX_BRIGHTER = 0.25f;
				// Maps pixel intensity linearly: 0 gives -0.25, 0.5 gives 0, and 1 gives 0.25. The
				// nested lock in isTracking is re-entrant.
				return (lightEstimate.getPixelIntensity() * 2f - 1f) * MAX_BRIGHTER;
			}
			else
			{
				return 0f;
			}
		}
	}

	@Override
	public final float getFovX()
	{
		return 1;
	}

	@Override
	public final float getFovY()
	{
		return 1;
	}

	@Override
	public final void setStatus(int status)
	{
	}

	@Override
	public final void setPhase(ArFrameListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final ArTracker getTracker()
	{
		return this;
	}

	@Override
	public final ArSession2 getStability()
	{
		return this;
	}

	@Override
	public final void setActivity(Object activity)
	{
		// Any object that is not an Activity throws ClassCastException here.
		this.activity = (Activity) activity;
	}

	@Override
	public final boolean isEnabled()
	{
		// Returns whether initialization had finished, then restarts the search. Two calls in a
		// row therefore give false the second time.
		final boolean wasInitialized = initialized;
		resetSearch();
		return wasInitialized;
	}

	@Override
	public final TrackerSink getListener()
	{
		return this;
	}

	@Override
	public final void setCounter(int x)
	{
	}

	@Override
	public final void setGauge(String x, double y)
	{
	}

	@Override
	public final void setMetric(String x, double y)
	{
	}

	@Override
	public final void setTiming(String x, double y)
	{
	}

	@Override
	public final void onFrameStart()
	{
	}

	@Override
	public final void onFrameEnd()
	{
	}

	@Override
	public final TrackingStates getState()
	{
		return trackingStatus;
	}

	private static boolean isPortrait()
	{
		// Returns true when a device that is naturally portrait is rotated 0 or 180 degrees, or a
		// device that is naturally landscape is rotated 90 or 270 degrees.
		boolean portrait = (Gdx.input.getNativeOrientation() == Input.Orientation.Portrait && (Gdx.input.getRotation() == 0 || Gdx.input.getRotation() == 180))
				|| (Gdx.input.getNativeOrientation() == Input.Orientation.Landscape && (Gdx.input.getRotation() == 90 || Gdx.input.getRotation() == 270));

		return portrait;
	}
}
