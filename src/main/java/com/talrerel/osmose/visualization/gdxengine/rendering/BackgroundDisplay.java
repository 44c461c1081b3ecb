/*
 * Draws the scene background for each render mode and owns the GPU resources behind it: a YUV
 * camera-frame quad for some AR engines, a textured plan model for the other AR engines and the
 * editor modes, and a coloured plan for the viewer. Mode changes arrive through create and
 * onModeChangedWithTransition, which either build resources at once or set renderPending so that
 * onTrackingChanged builds them once the AR session reports it is ready. prepare runs each frame:
 * it restarts the AR background after tracking loss, re-crops a captured background texture, draws
 * the background for the current mode and then stores any requested screen snapshot. The flags
 * active, renderPending, cameraRestartPending, textureDirty and updatePending carry state between
 * these callbacks. getBackgroundMode is recomputed from renderMode and the session on each call,
 * so the value of renderMode at that moment decides which resources get released.
 */
package com.talrerel.osmose.visualization.gdxengine.rendering;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.common.observable.ObservableList;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.osmose.callbacks.ArSession;
import com.talrerel.osmose.callbacks.ArTracker;
import com.talrerel.osmose.callbacks.TrackingStates;
import com.talrerel.osmose.callbacks.UpdateListener;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.input2.ArSessionController;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.input2.ArSessionController$1;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderModeListener;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderPass;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenCapture;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class BackgroundDisplay
implements ViewListener,
RenderModeListener,
RenderPass {
    public static final Color2 CLEAR_COLOR = new Color2(555819519);
    /**
     * Used with SHADOW_COLOR to build the coloured plan in viewer mode and when placement is
     * re-enabled during prepare.
     */
    public static final Color HIGHLIGHT_COLOR = new Color(-84215041);
    public static final Color SHADOW_COLOR = new Color(-589505281);
    /**
     * Set by onPoseCaptured; the next prepare captures the screen into snapshotTarget, publishes
     * it to cameraStateList and clears the flag.
     */
    private boolean updatePending;
    /**
     * True when backgroundTexture or the editor plan changed and prepare must recompute the
     * texture crop and rebuild the renderable's material.
     */
    private boolean textureDirty;
    /**
     * The camera state that receives the next screen snapshot, or whose captured image supplies
     * backgroundTexture.
     */
    private CameraState snapshotTarget;
    private Texture backgroundTexture;
    /**
     * Holds the field of view stored with the last captured background, later passed to
     * applyFieldOfView when the capture is cropped.
     */
    private float captureRotation;
    private int captureHeight;
    private int captureWidth;
    private ByteBuffer yPlaneBuffer;
    private ByteBuffer uPlaneBuffer;
    private ByteBuffer vPlaneBuffer;
    private ByteBuffer uvPlaneBuffer;
    private Texture yTexture;
    private Texture uTexture;
    private Texture vTexture;
    private Texture uvTexture;
    private Mesh quadMesh;
    private ShaderProgram yuvShader;
    /**
     * Tracker value from the previous YV12 frame, compared in prepare to decide whether the quad
     * crop is recomputed.
     */
    private float lastScale;
    public int frameWidth;
    public int frameHeight;
    public int deviceRotation;
    protected Plan plan;
    public ArSession arSession;
    private OrthographicCamera camera;
    private ModelBatch modelBatch;
    private Renderable renderable;
    private DefaultShader backgroundShader;
    /**
     * True while a background plan or YUV pipeline is built; release methods only dispose GPU
     * objects when this is set.
     */
    private boolean active;
    /**
     * Set when tracking is lost in an AR mode; prepare then tears the background down and waits
     * for onTrackingChanged to rebuild it.
     */
    private boolean cameraRestartPending;
    /**
     * True while an AR background is waiting to be built; onTrackingChanged only builds resources
     * when this is set and the session is ready.
     */
    private boolean renderPending;
    private RenderContext renderContext;
    /**
     * Listener from an AR mode transition, held back until the AR background is actually built and
     * then moved into pendingListeners.
     */
    private UpdateListener pendingEntity;
    protected float screenWidth = Gdx.graphics.getWidth();
    protected float screenHeight = Gdx.graphics.getHeight();
    private final SceneController owner;
    protected final CameraController cameraController;
    private final Pixmap.Format pixelFormat;
    private final int maxTextureUnits;
    protected RenderManager.RenderMode renderMode;
    /**
     * Shared with the caller, which receives mode-transition listeners once the background for the
     * new mode is in place.
     */
    private final ArrayList<UpdateListener> pendingListeners;
    /**
     * Same list object that the constructor hands to the owner as pendingActions, so states added
     * in prepare become visible to the owner.
     */
    private ObservableList<CameraState> cameraStateList;

    public BackgroundDisplay(SceneController sceneController, CameraController cameraController, ArrayList<UpdateListener> pendingListeners, Pixmap.Format format, int maxTextureUnits) {
        this.owner = sceneController;
        this.cameraController = cameraController;
        this.pixelFormat = format;
        this.maxTextureUnits = maxTextureUnits;
        this.renderMode = sceneController.renderMode.mode;
        this.pendingListeners = pendingListeners;
        this.cameraStateList = new ObservableList<CameraState>();
        // Sharing the list instead of copying it is what lets snapshots pushed by prepare reach
        // the owner without any further call.
        sceneController.pendingActions = this.cameraStateList;
    }

    /**
     * Outside AR render mode, or when no session is attached, the background is always 3D only; in
     * AR mode the tracker's engine picks the mode, and an engine not listed throws instead of
     * falling back.
     */
    private BackgroundMode getBackgroundMode() {
        if (this.renderMode == RenderManager.RenderMode.RENDER_MODE_AR) {
            if (this.arSession != null) {
                switch (this.arSession.getTracker().getEngine()) {
                    case ARKIT_ENGINE: {
                        return BackgroundMode.BACKGROUND_AR_YUV_YV12;
                    }
                    case WIKITUDE_ENGINE: {
                        return BackgroundMode.BACKGROUND_AR_YUV_NV12;
                    }
                    case ARCORE_ENGINE: {
                        return BackgroundMode.BACKGROUND_AR_EXT_BIND;
                    }
                    case VUFORIA_ENGINE: 
                    case METAIO_ENGINE: {
                        return BackgroundMode.BACKGROUND_AR_BIND;
                    }
                    default: {
                        throw new GdxRuntimeException("BackgroundDisplay mode not implemented");
                    }
                }
            }
            return BackgroundMode.BACKGROUND_3D_ONLY;
        }
        return BackgroundMode.BACKGROUND_3D_ONLY;
    }

    /**
     * Only the resources of the mode getBackgroundMode reports now are freed, so callers must run
     * this before renderMode changes; the YUV branch always clears renderPending and active, while
     * the default branch leaves both flags untouched.
     */
    private void releaseBackground() {
        switch (this.getBackgroundMode()) {
            case BACKGROUND_AR_YUV_YV12: 
            case BACKGROUND_AR_YUV_NV12: 
            case BACKGROUND_AR_EXT_BIND: {
                // A null yuvShader means the YUV pipeline was never built or was already released,
                // so nothing is disposed twice.
                if (this.active && this.yuvShader != null) {
                    this.yuvShader.dispose();
                    this.yuvShader = null;
                    this.disposeYuvResources();
                    this.renderable = null;
                    if (this.plan != null) {
                        this.plan.dispose();
                    }
                    if (this.modelBatch != null) {
                        this.modelBatch.dispose();
                    }
                }
                this.renderPending = false;
                this.active = false;
                break;
            }
            default: {
                if (!this.active || this.backgroundShader == null) break;
                this.backgroundShader.dispose();
                this.backgroundShader = null;
                this.renderable = null;
                if (this.plan != null) {
                    this.plan.dispose();
                }
                if (this.modelBatch != null) {
                    this.modelBatch.dispose();
                }
                // The render context is only dropped, not disposed; onTrackingChanged creates a
                // new one when the background is rebuilt.
                this.renderContext = null;
            }
        }
    }

    /**
     * Sets the 3D camera's field of view so that scene objects line up with a background that
     * spans size pixels while the screen shows only screenHeight of them.
     */
    public final void applyFieldOfView(int size, float fieldOfView) {
        this.cameraController.perspectiveCamera.setFieldOfView(this.computeFieldOfView(size, fieldOfView));
        this.cameraController.perspectiveCamera.update();
    }

    /**
     * Converts a vertical field of view, given for a view of {@code size} pixels high, to the screen height.
     */
    private float computeFieldOfView(int size, float fieldOfView) {
        // The formula is 2 * atan(tan(fov / 2) * (screenHeight / 2) / (size / 2)); for fov 60,
        // screenHeight 1920 and size 1440, tan(30) is 0.5774, times 960 / 720 gives 0.7698, and
        // twice its arc tangent is about 75.2 degrees.
        float halfTan = (float)Math.tan((double)(fieldOfView * 0.017453292f / 2.0f));
        float halfHeight = this.screenHeight / 2.0f;
        float halfSize = size / 2.0f;
        return (float)Math.atan((double)(halfTan * halfHeight / halfSize)) * 2.0f * 57.295776f;
    }

    /**
     * Fills the texture coordinate ranges that crop a camera frame to the screen aspect ratio
     * and returns the field of view to use for the cropped frame.
     */
    private float computeUvCrop(int width, int height, float fieldOfView, Vector2 uRange, Vector2 vRange) {
        // Both ranges start as the full texture so that the early return leaves an uncropped quad.
        uRange.set(0.0f, 1.0f);
        vRange.set(0.0f, 1.0f);
        float frameHeightF = height;
        float frameWidthF = width;
        // Ratios equal within 0.001 need no crop and keep the given field of view.
        if (Math.abs(frameHeightF / frameWidthF - this.screenHeight / this.screenWidth) < 0.001f) {
            return fieldOfView;
        }
        // The frame is first fitted to the screen width; if that leaves it shorter than the screen
        // it is fitted to the screen height instead, so the scaled frame always covers the whole
        // screen.
        float scaledWidth = this.screenWidth;
        float scaledHeight = scaledWidth / frameWidthF * frameHeightF;
        float screenH = this.screenHeight;
        if (scaledHeight < screenH) {
            scaledWidth = screenH * (frameWidthF / frameHeightF);
            scaledHeight = screenH;
        }
        // Width fitted: the excess height is cut evenly top and bottom. For a 1920x1440 frame on a
        // 1920x1080 screen the scaled height is 1440, the margin is 0.5 * (1 - 1080 / 1440) =
        // 0.125, vRange becomes 0.125 to 0.875, and the field of view is widened for 1440 pixels.
        if ((int)scaledWidth == (int)this.screenWidth) {
            float margin = 0.5f * (1.0f - this.screenHeight / scaledHeight);
            vRange.set(margin, 1.0f - margin);
            return this.computeFieldOfView((int)scaledHeight, fieldOfView);
        }
        // Height fitted: the excess width is cut evenly left and right and the field of view stays
        // as given. For a 640x480 frame on a 1080x1920 screen the scaled width is 2560, so the
        // margin is 0.5 * (1 - 1080 / 2560), about 0.289.
        if ((int)scaledHeight == (int)this.screenHeight) {
            float margin = 0.5f * (1.0f - this.screenWidth / scaledWidth);
            uRange.set(margin, 1.0f - margin);
        }
        return fieldOfView;
    }

    /**
     * Builds the AR background once the session is ready and a build is pending; a not-ready
     * report while an AR background is active instead schedules a teardown and rebuild through
     * prepare.
     */
    public final void onTrackingChanged(boolean ready, ArSession arFrame) {
        if (ready && this.renderPending) {
            ArSessionController arController = this.owner.arController;
            TrackingStates trackingStates = arFrame.getState();
            if (trackingStates != null) {
                // Subscribes the AR controller to the session's phase changes before the
                // background is built; the call pattern is kept as it stands.
                trackingStates.observePhase().subscribe(new ArSessionController$1(arController));
                arController.updateArState(false);
            }
            ArTracker tracker = arFrame.getTracker();
            this.frameWidth = tracker.getWidth();
            this.frameHeight = tracker.getHeight();
            // Stored so prepare can rotate the plan by the difference when the device rotation
            // later changes.
            this.deviceRotation = Gdx.input.getRotation();
            switch (this.getBackgroundMode()) {
                // Default covers the 3D-only and bind modes: the frame is shown on a plan model
                // drawn through a shared render context.
                default: {
                    this.renderContext = new RenderContext(new DefaultTextureBinder(0, this.maxTextureUnits + 1));
                    // In compact mode width and height are swapped for the plan and the height
                    // basis of the field of view, and the plan is turned a further -90 degrees
                    // below.
                    if (this.owner.compactMode) {
                        this.plan = new Plan(this.pixelFormat, this.frameHeight, this.frameWidth, tracker.getFovX(), tracker.getFovY(), this.maxTextureUnits);
                        this.applyFieldOfView(this.frameWidth, tracker.getAspectRatio());
                    } else {
                        this.plan = new Plan(this.pixelFormat, this.frameWidth, this.frameHeight, tracker.getFovX(), tracker.getFovY(), this.maxTextureUnits);
                        this.applyFieldOfView(this.frameHeight, tracker.getAspectRatio());
                    }
                    this.setModelBatch(new ModelBatch(this.renderContext));
                    this.renderable = new Renderable();
                    // Attaching the renderable to the plan's first node part is what gives it the
                    // plan's mesh and material; the plan model must therefore have at least one
                    // node with one part.
                    this.plan.model.nodes.get(0).parts.get(0).setRenderable(this.renderable);
                    if (this.owner.compactMode) {
                        this.renderable.worldTransform.rotate(Vector3.Z, -90.0f);
                    }
                    // Rotations of 180 and 270 add a half turn so the frame is not shown upside
                    // down.
                    if ((Gdx.input.getRotation() == 270 || Gdx.input.getRotation() == 180) && this.getBackgroundMode() != BackgroundMode.BACKGROUND_3D_ONLY) {
                        this.renderable.worldTransform.rotate(Vector3.Z, 180.0f);
                    }
                    this.backgroundShader = new DefaultShader(this.renderable);
                    this.backgroundShader.init();
                    this.renderable.shader = this.backgroundShader;
                    break;
                }
                // External bind mode builds nothing here; prepare only updates the field of view
                // for it.
                case BACKGROUND_AR_EXT_BIND: {
                    break;
                }
                case BACKGROUND_AR_YUV_YV12: {
                    // The fragment shader reads luma from the red channel of y_texture and the two
                    // chroma values from the red and alpha channels of uv_texture, centres chroma
                    // on 128 and converts to RGB with fixed coefficients.
                    this.yuvShader = new ShaderProgram("attribute vec4 a_position;                         \nattribute vec2 a_texCoord;                         \nvarying vec2 v_texCoord;                           \nvoid main(){                                       \n   gl_Position = a_position;                       \n   v_texCoord = a_texCoord;                        \n}                                                  \n", "#ifdef GL_ES                                       \nprecision highp float;                             \n#endif                                             \nvarying vec2 v_texCoord;                           \nuniform sampler2D y_texture;                       \nuniform sampler2D uv_texture;                       \nvoid main (void){                                  \n   vec4 Y_planeColor = texture2D(y_texture, v_texCoord);         \n   vec4 CbCr_planeColor = texture2D(uv_texture, v_texCoord);         \n   float Cb, Cr, Y;                                \n   float R ,G, B;                                  \n   Y = Y_planeColor.r * 255.0;                     \n   Cb = CbCr_planeColor.r * 255.0 - 128.0;         \n   Cr = CbCr_planeColor.a * 255.0 - 128.0;         \n   R = 1.402 * Cr + Y;                              \n   G = -0.344 * Cb - 0.714 * Cr + Y;                \n   B = 1.772 * Cb + Y;                             \n   vec4 videoColor = vec4(R / 255.0, G / 255.0, B / 255.0, 1.0); \n   gl_FragColor = videoColor;                      \n}                                                  \n");
                    // Four vertices of two position floats and two texture floats each, with six
                    // indices for two triangles.
                    this.quadMesh = new Mesh(true, 4, 6, new VertexAttribute[]{new VertexAttribute(1, 2, "a_position"), new VertexAttribute(16, 2, "a_texCoord")});
                    Vector2 uRange = new Vector2();
                    Vector2 vRange = new Vector2();
                    // In compact mode the frame size and the u and v ranges are both passed
                    // swapped, matching the -90 degree turn applied to the quad below.
                    if (this.owner.compactMode) {
                        this.cameraController.perspectiveCamera.setFieldOfView(this.computeUvCrop(this.frameHeight, this.frameWidth, tracker.getAspectRatio(), vRange, uRange));
                    } else {
                        this.cameraController.perspectiveCamera.setFieldOfView(this.computeUvCrop(this.frameWidth, this.frameHeight, tracker.getAspectRatio(), uRange, vRange));
                    }
                    this.cameraController.perspectiveCamera.update();
                    // Positions are clip-space corners, so the quad fills the viewport without a
                    // camera; top-left gets (u.x, v.x), bottom-left (u.x, v.y), bottom-right (u.y,
                    // v.y) and top-right (u.y, v.x).
                    float[] vertices = new float[]{-1.0f, 1.0f, uRange.x, vRange.x, -1.0f, -1.0f, uRange.x, vRange.y, 1.0f, -1.0f, uRange.y, vRange.y, 1.0f, 1.0f, uRange.y, vRange.x};
                    this.quadMesh.setVertices(vertices);
                    // Triangles 0-1-2 and 0-2-3 cover the quad.
                    this.quadMesh.setIndices(new short[]{0, 1, 2, 0, 2, 3});
                    if (this.owner.compactMode) {
                        this.quadMesh.transform(new Matrix4().setToRotation(Vector3.Z, -90.0f));
                        this.yTexture = new Texture(this.frameHeight, this.frameWidth, Pixmap.Format.Intensity);
                        // Chroma textures are half size in each direction; integer division drops
                        // the last column or row of an odd size, for example 641 becomes 320.
                        this.uvTexture = new Texture(this.frameHeight / 2, this.frameWidth / 2, Pixmap.Format.LuminanceAlpha);
                        break;
                    }
                    this.yTexture = new Texture(this.frameWidth, this.frameHeight, Pixmap.Format.Intensity);
                    this.uvTexture = new Texture(this.frameWidth / 2, this.frameHeight / 2, Pixmap.Format.LuminanceAlpha);
                    break;
                }
                case BACKGROUND_AR_YUV_NV12: {
                    // This shader samples three single-channel textures, centres u and v on 0.5
                    // and converts to RGB with its own coefficients.
                    this.yuvShader = new ShaderProgram("attribute vec4 a_position;                         \nattribute vec2 a_texCoord;                         \nvarying vec2 v_texCoord;                           \nvoid main(){                                       \n   gl_Position = a_position;                       \n   v_texCoord = a_texCoord;                        \n}                                                  \n", "#ifdef GL_ES                                               \nprecision highp float;                             \n#endif                                             \nvarying vec2 v_texCoord;                           \nuniform sampler2D y_texture;                       \nuniform sampler2D u_texture;                       \nuniform sampler2D v_texture;                       \nvoid main (void){                                  \n   float r, g, b, y, u, v;                         \n   y = texture2D(y_texture, v_texCoord).r;         \n   u = texture2D(u_texture, v_texCoord).r - 0.5;  \n   v = texture2D(v_texture, v_texCoord).r - 0.5;  \n   r = y + 1.13983*v;                              \n   g = y - 0.39465*u - 0.58060*v;                  \n   b = y + 2.03211*u;                              \n   gl_FragColor = vec4(r, g, b, 1.0);              \n}                                                  \n");
                    this.quadMesh = new Mesh(true, 4, 6, new VertexAttribute[]{new VertexAttribute(1, 2, "a_position"), new VertexAttribute(16, 2, "a_texCoord")});
                    Vector2 uRange = new Vector2();
                    Vector2 vRange = new Vector2();
                    // Unlike YV12, the crop here starts from the perspective camera's current
                    // field of view.
                    this.cameraController.perspectiveCamera.setFieldOfView(this.computeUvCrop(this.frameWidth, this.frameHeight, this.cameraController.perspectiveCamera.getFieldOfView(), uRange, vRange));
                    this.cameraController.perspectiveCamera.update();
                    float[] vertices = new float[]{-1.0f, 1.0f, uRange.x, vRange.x, -1.0f, -1.0f, uRange.x, vRange.y, 1.0f, -1.0f, uRange.y, vRange.y, 1.0f, 1.0f, uRange.y, vRange.x};
                    this.quadMesh.setVertices(vertices);
                    this.quadMesh.setIndices(new short[]{0, 1, 2, 0, 2, 3});
                    // Both conditions describe a display that is currently in portrait, in which
                    // case the quad is turned -90 degrees.
                    if (Gdx.input.getNativeOrientation() == Input.Orientation.Portrait && (Gdx.input.getRotation() == 0 || Gdx.input.getRotation() == 180) || Gdx.input.getNativeOrientation() == Input.Orientation.Landscape && (Gdx.input.getRotation() == 90 || Gdx.input.getRotation() == 270)) {
                        this.quadMesh.transform(new Matrix4().setToRotation(Vector3.Z, -90.0f));
                    }
                    this.yTexture = new Texture(this.frameWidth, this.frameHeight, Pixmap.Format.Intensity);
                    this.uTexture = new Texture(this.frameWidth / 2, this.frameHeight / 2, Pixmap.Format.Intensity);
                    this.vTexture = new Texture(this.frameWidth / 2, this.frameHeight / 2, Pixmap.Format.Intensity);
                }
            }
            // Set for every branch, including external bind, so release and prepare treat the
            // background as built.
            this.active = true;
            // The transition listener is only released now, after resources exist, so it never
            // sees a half-built background.
            if (this.pendingEntity != null) {
                this.pendingListeners.add(this.pendingEntity);
                this.pendingEntity = null;
            }
            this.renderPending = false;
            return;
        }
        // Only an active background in AR or corner-pointer mode is restarted; the restart itself
        // runs on the next prepare.
        if (!ready && this.active && (this.owner.renderMode.mode.equals(RenderManager.RenderMode.RENDER_MODE_AR) || this.owner.renderMode.mode.equals(RenderManager.RenderMode.RENDER_MODE_CORNER_POINTER))) {
            this.cameraRestartPending = true;
            this.renderPending = true;
        }
    }

    @Override
    public final void onModeChanged(RenderManager.RenderMode renderMode, RenderManager.RenderMode renderMode2) {
    }

    @Override
    public final void onModeChangedWithTransition(RenderManager.RenderMode previousMode, RenderManager.RenderMode targetMode, UpdateListener listener) {
        // The switch uses the old renderMode until its end, so resetBackground and releaseModel
        // free the resources of the mode being left.
        switch (targetMode) {
            case RENDER_MODE_AR: 
            case RENDER_MODE_CORNER_POINTER: {
                // Switching between the two AR-style modes keeps the existing background; from any
                // other mode the model is dropped and the build waits for onTrackingChanged.
                if (previousMode != RenderManager.RenderMode.RENDER_MODE_AR && previousMode != RenderManager.RenderMode.RENDER_MODE_CORNER_POINTER) {
                    this.releaseModel();
                    this.renderPending = true;
                    this.pendingEntity = listener;
                }
                break;
            }
            case RENDER_MODE_VIEWER: {
                if (previousMode == RenderManager.RenderMode.RENDER_MODE_AR || previousMode == RenderManager.RenderMode.RENDER_MODE_CORNER_POINTER) {
                    this.resetBackground();
                }
                // These previous modes leave a plan behind that the viewer plan replaces.
                if (previousMode == RenderManager.RenderMode.RENDER_MODE_FREEZE || previousMode == RenderManager.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER || previousMode.is2DEditor()) {
                    this.releaseModel();
                }
                this.initViewerRender();
                this.owner.objectTree.placeSingleObject();
                this.pendingListeners.add(listener);
                break;
            }
            case RENDER_MODE_FREEZE: 
            case RENDER_MODE_EDITOR: 
            case RENDER_MODE_LINE_EDITOR: 
            case RENDER_MODE_WHITE_PAGE_EDITOR: 
            case RENDER_MODE_WHITE_PAGE_VIEWER: 
            case RENDER_MODE_Y_UP_EDITION: {
                if (previousMode == RenderManager.RenderMode.RENDER_MODE_AR || previousMode == RenderManager.RenderMode.RENDER_MODE_CORNER_POINTER) {
                    this.resetBackground();
                }
                if (previousMode == RenderManager.RenderMode.RENDER_MODE_VIEWER) {
                    this.releaseModel();
                }
                // A previous mode with a background capture or a 2D editor already has an editor
                // plan, which is reused; active then simply follows whether the target mode uses a
                // capture.
                if (!previousMode.hasBackgroundCapture() && !previousMode.is2DEditor()) {
                    this.initEditorRender();
                } else {
                    boolean bl = targetMode.hasBackgroundCapture();
                    this.active = bl;
                }
                this.pendingListeners.add(listener);
                break;
            }
            default: {
                break;
            }
        }
        // Assigned last so that getBackgroundMode inside the branches above still answered for the
        // previous mode.
        this.renderMode = targetMode;
    }

    private void initViewerRender() {
        // The viewer plan is coloured, not textured, so no background texture is needed.
        this.plan = new Plan(this.screenWidth, this.screenHeight, HIGHLIGHT_COLOR, SHADOW_COLOR);
        this.setModelBatch(new ModelBatch());
        this.renderable = new Renderable();
        this.plan.model.nodes.get(0).parts.get(0).setRenderable(this.renderable);
        // Clearing placementEnabled here keeps the next prepare from rebuilding the plan that was
        // just created.
        this.owner.placementEnabled = false;
        this.cameraController.refreshViewport();
        this.active = true;
    }

    private void initEditorRender() {
        float height;
        float width;
        // The editor plan starts with a blank screen-sized pixmap; textureDirty makes prepare
        // apply a captured texture once one exists.
        this.plan = new Plan(width = this.screenWidth, height = this.screenHeight, new Pixmap((int)width, (int)height, Pixmap.Format.RGB888));
        this.setModelBatch(new ModelBatch());
        this.renderable = new Renderable();
        this.textureDirty = true;
        this.plan.model.nodes.get(0).parts.get(0).setRenderable(this.renderable);
        this.active = true;
    }

    /**
     * cameraRestartPending is cleared first so that prepare does not restart the same background
     * again.
     */
    private void resetBackground() {
        this.cameraRestartPending = false;
        this.releaseBackground();
        this.renderPending = false;
        this.active = false;
    }

    /**
     * Plan and batch are disposed only when active; active ends false in every case.
     */
    private void releaseModel() {
        if (this.active) {
            if (this.plan != null) {
                this.plan.dispose();
            }
            if (this.modelBatch != null) {
                this.modelBatch.dispose();
            }
        }
        this.active = false;
    }

    @Override
    public final void create() {
        // The orthographic camera is moved by half the screen so that the screen-sized plan,
        // centred on the origin, fills the view.
        this.camera = new OrthographicCamera(this.screenWidth, this.screenHeight);
        this.camera.setToOrtho(false, this.screenWidth, this.screenHeight);
        this.camera.translate(- this.screenWidth / 2.0f, - this.screenHeight / 2.0f);
        this.camera.update();
        switch (this.owner.renderMode.mode) {
            case RENDER_MODE_AR: 
            case RENDER_MODE_CORNER_POINTER: {
                // AR modes cannot build anything until the session reports a tracked frame, so
                // only the pending flag is set.
                this.renderPending = true;
                return;
            }
            case RENDER_MODE_VIEWER: {
                this.initViewerRender();
                return;
            }
            case RENDER_MODE_FREEZE: 
            case RENDER_MODE_EDITOR: 
            case RENDER_MODE_LINE_EDITOR: 
            case RENDER_MODE_WHITE_PAGE_EDITOR: 
            case RENDER_MODE_WHITE_PAGE_VIEWER: 
            case RENDER_MODE_Y_UP_EDITION: {
                this.initEditorRender();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Frees the resources of the current background mode, then the state shared across modes; the
     * external bind mode owns no mode-specific resources here.
     */
    public final void dispose() {
        switch (this.getBackgroundMode()) {
            case BACKGROUND_AR_YUV_YV12: 
            case BACKGROUND_AR_YUV_NV12: {
                if (this.yuvShader != null) {
                    this.yuvShader.dispose();
                    this.yuvShader = null;
                }
                this.disposeYuvResources();
                break;
            }
            case BACKGROUND_AR_EXT_BIND: {
                break;
            }
            default: {
                this.renderContext = null;
                if (this.backgroundShader != null) {
                    this.backgroundShader.dispose();
                    this.backgroundShader = null;
                }
                break;
            }
        }
        if (this.cameraStateList != null) {
            this.cameraStateList.clear();
        }
        if (this.plan != null) {
            this.plan.dispose();
        }
        // cameraStateList is cleared before being dropped; the owner still holds the same list
        // through pendingActions.
        this.cameraStateList = null;
        this.plan = null;
        this.setModelBatch(null);
        this.camera = null;
        if (this.backgroundTexture != null) {
            this.backgroundTexture.dispose();
        }
    }

    /**
     * The plan is disposed before create replaces it, except in the AR modes, where create only
     * marks a rebuild as pending and the current AR background stays in use.
     */
    @Override
    public final void resize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        if (this.active && this.plan != null && this.owner.renderMode.mode != RenderManager.RenderMode.RENDER_MODE_AR && this.owner.renderMode.mode != RenderManager.RenderMode.RENDER_MODE_CORNER_POINTER) {
            this.plan.dispose();
        }
        this.create();
    }

    /**
     * Runs each frame in a fixed order: restart the AR background, apply any new capture texture,
     * draw the background for the current mode, then take a requested snapshot.
     */
    @Override
    public final void prepare() {
        if (this.cameraRestartPending) {
            this.resetBackground();
            // Setting renderPending after resetBackground, which clears it, is what lets the next
            // ready report from onTrackingChanged rebuild the background.
            this.renderPending = true;
        }
        // Only modes with a background capture show backgroundTexture; in other modes the texture
        // stays dirty until such a mode is entered.
        if (this.textureDirty && this.backgroundTexture != null && this.renderMode.hasBackgroundCapture()) {
            Vector2 uRange = new Vector2();
            Vector2 vRange = new Vector2();
            int width = this.captureWidth;
            int height = this.captureHeight;
            float fieldOfView = this.captureRotation;
            uRange.set(0.0f, 1.0f);
            vRange.set(0.0f, 1.0f);
            // crop the captured image to the screen aspect ratio
            if (width != (int)this.screenWidth || height != (int)this.screenHeight) {
                // Same fit-and-crop rule as computeUvCrop, but using the captured size and the
                // capture's stored field of view, and applying the widened field of view directly.
                float scaledWidth = this.screenWidth;
                float captureHeightF = height;
                float captureWidthF = width;
                float scaledHeight = scaledWidth / captureWidthF * captureHeightF;
                float screenH = this.screenHeight;
                if (scaledHeight < screenH) {
                    scaledWidth = screenH * (captureWidthF / captureHeightF);
                    scaledHeight = screenH;
                }
                if ((int)scaledWidth == (int)this.screenWidth) {
                    float margin = 0.5f * (1.0f - this.screenHeight / scaledHeight);
                    vRange.set(margin, 1.0f - margin);
                    this.applyFieldOfView((int)scaledHeight, fieldOfView);
                } else if ((int)scaledHeight == (int)this.screenHeight) {
                    float margin = 0.5f * (1.0f - this.screenWidth / scaledWidth);
                    uRange.set(margin, 1.0f - margin);
                }
            }
            if (this.plan.model != null) {
                Mesh mesh = this.plan.model.nodes.get(0).parts.get(0).meshPart.mesh;
                // only meshes with 9 floats per vertex carry the texture coordinates in their last two floats
                if (mesh.getVertexSize() / 4 == 9) {
                    float[] vertices = new float[mesh.getNumVertices() * (mesh.getVertexSize() / 4)];
                    mesh.getVertices(vertices);
                    // Each vertex's last two floats are overwritten: vertex 1 gets (u.x, v.y),
                    // vertex 2 (u.y, v.y), vertex 3 (u.y, v.x) and vertex 4 (u.x, v.x).
                    vertices[mesh.getVertexSize() / 4 * 1 - 2] = uRange.x;
                    vertices[mesh.getVertexSize() / 4 * 1 - 1] = vRange.y;
                    vertices[mesh.getVertexSize() / 4 * 2 - 2] = uRange.y;
                    vertices[mesh.getVertexSize() / 4 * 2 - 1] = vRange.y;
                    vertices[mesh.getVertexSize() / 4 * 3 - 2] = uRange.y;
                    vertices[mesh.getVertexSize() / 4 * 3 - 1] = vRange.x;
                    vertices[mesh.getVertexSize() / 4 * 4 - 2] = uRange.x;
                    vertices[mesh.getVertexSize() / 4 * 4 - 1] = vRange.x;
                    mesh.setVertices(vertices);
                }
            }
            // Clearing first drops the previous texture attribute so the new one is the only
            // diffuse texture on the plan.
            this.renderable.material.clear();
            this.renderable.material.set(new DepthTestAttribute(0), new ShininessTextureAttribute(TextureAttribute.Diffuse, this.backgroundTexture));
            this.textureDirty = false;
        }
        this.camera.update();
        switch (this.getBackgroundMode()) {
            case BACKGROUND_AR_YUV_YV12: {
                if (this.yPlaneBuffer == null || this.uvPlaneBuffer == null) break;
                // When the tracker value equals lastScale within 1.0E-5 the crop and quad vertices
                // are recomputed; lastScale is updated only in that case.
                float fieldOfView = this.arSession.getTracker().getAspectRatio();
                if (Math.abs(fieldOfView - this.lastScale) < 1.0E-5f) {
                    ArTracker tracker = this.arSession.getTracker();
                    if (this.quadMesh != null) {
                        Vector2 uRange = new Vector2();
                        Vector2 vRange = new Vector2();
                        this.cameraController.perspectiveCamera.setFieldOfView(this.computeUvCrop(this.frameWidth, this.frameHeight, tracker.getAspectRatio(), uRange, vRange));
                        this.cameraController.perspectiveCamera.update();
                        float[] vertices = new float[]{-1.0f, 1.0f, uRange.x, vRange.x, -1.0f, -1.0f, uRange.x, vRange.y, 1.0f, -1.0f, uRange.y, vRange.y, 1.0f, 1.0f, uRange.y, vRange.x};
                        this.quadMesh.setVertices(vertices);
                    }
                    this.lastScale = fieldOfView;
                }
                // Each frame the Y plane is uploaded into texture unit 0 and the interleaved
                // chroma plane into unit 1 at half size, each with its filtering and wrap
                // parameters, and the uniforms are set to the same unit numbers.
                this.yTexture.bind(0);
                Gdx.gl.glTexImage2D(3553, 0, 6409, this.frameWidth, this.frameHeight, 0, 6409, 5121, this.yPlaneBuffer);
                Gdx.gl.glTexParameterf(3553, 10241, 9729.0f);
                Gdx.gl.glTexParameterf(3553, 10240, 9729.0f);
                Gdx.gl.glTexParameterf(3553, 10242, 33071.0f);
                Gdx.gl.glTexParameterf(3553, 10243, 33071.0f);
                this.uvTexture.bind(1);
                Gdx.gl.glTexImage2D(3553, 0, 6410, this.frameWidth / 2, this.frameHeight / 2, 0, 6410, 5121, this.uvPlaneBuffer);
                Gdx.gl.glTexParameterf(3553, 10241, 9729.0f);
                Gdx.gl.glTexParameterf(3553, 10240, 9729.0f);
                Gdx.gl.glTexParameterf(3553, 10242, 33071.0f);
                Gdx.gl.glTexParameterf(3553, 10243, 33071.0f);
                this.yuvShader.begin();
                this.yuvShader.setUniformi("y_texture", 0);
                this.yuvShader.setUniformi("uv_texture", 1);
                this.quadMesh.render(this.yuvShader, 4);
                this.yuvShader.end();
                break;
            }
            case BACKGROUND_AR_YUV_NV12: {
                if (this.yPlaneBuffer == null) break;
                // Luma goes to unit 0 and the two chroma planes to units 1 and 2 at half size; the
                // uniform values must match these units.
                this.yTexture.bind(0);
                Gdx.gl.glTexImage2D(3553, 0, 6409, this.frameWidth, this.frameHeight, 0, 6409, 5121, this.yPlaneBuffer);
                Gdx.gl.glTexParameterf(3553, 10241, 9729.0f);
                Gdx.gl.glTexParameterf(3553, 10240, 9729.0f);
                Gdx.gl.glTexParameterf(3553, 10242, 33071.0f);
                Gdx.gl.glTexParameterf(3553, 10243, 33071.0f);
                this.uTexture.bind(1);
                Gdx.gl.glTexImage2D(3553, 0, 6409, this.frameWidth / 2, this.frameHeight / 2, 0, 6409, 5121, this.uPlaneBuffer);
                Gdx.gl.glTexParameterf(3553, 10241, 9729.0f);
                Gdx.gl.glTexParameterf(3553, 10240, 9729.0f);
                Gdx.gl.glTexParameterf(3553, 10242, 33071.0f);
                Gdx.gl.glTexParameterf(3553, 10243, 33071.0f);
                this.vTexture.bind(2);
                Gdx.gl.glTexImage2D(3553, 0, 6409, this.frameWidth / 2, this.frameHeight / 2, 0, 6409, 5121, this.vPlaneBuffer);
                Gdx.gl.glTexParameterf(3553, 10241, 9729.0f);
                Gdx.gl.glTexParameterf(3553, 10240, 9729.0f);
                Gdx.gl.glTexParameterf(3553, 10242, 33071.0f);
                Gdx.gl.glTexParameterf(3553, 10243, 33071.0f);
                this.yuvShader.begin();
                this.yuvShader.setUniformi("y_texture", 0);
                this.yuvShader.setUniformi("u_texture", 1);
                this.yuvShader.setUniformi("v_texture", 2);
                this.quadMesh.render(this.yuvShader, 4);
                this.yuvShader.end();
                break;
            }
            case BACKGROUND_AR_EXT_BIND: {
                // The perspective camera's field of view follows the tracker value every frame in
                // this mode.
                this.cameraController.perspectiveCamera.setFieldOfView(this.arSession.getTracker().getAspectRatio());
                break;
            }
            default: {
                if (!this.active) break;
                // In AR mode a device rotation change turns the plan by the difference in degrees,
                // so the frame keeps its orientation without rebuilding the plan.
                if (Gdx.input.getRotation() != this.deviceRotation && this.renderMode == RenderManager.RenderMode.RENDER_MODE_AR) {
                    this.renderable.worldTransform.rotate(Vector3.Z, (float)(Gdx.input.getRotation() - this.deviceRotation));
                    this.deviceRotation = Gdx.input.getRotation();
                }
                if (this.renderMode == RenderManager.RenderMode.RENDER_MODE_AR || this.renderMode == RenderManager.RenderMode.RENDER_MODE_CORNER_POINTER) {
                    if (this.renderContext != null) {
                        this.renderContext.begin();
                    }
                }
                // A placement request replaces the plan with a fresh coloured viewer plan before
                // drawing and is cleared once handled.
                if (this.owner != null && this.owner.placementEnabled) {
                    if (this.plan != null) {
                        this.plan.dispose();
                    }
                    this.plan = new Plan(this.screenWidth, this.screenHeight, HIGHLIGHT_COLOR, SHADOW_COLOR);
                    this.renderable = new Renderable();
                    this.plan.model.nodes.get(0).parts.get(0).setRenderable(this.renderable);
                    this.active = true;
                    this.owner.placementEnabled = false;
                }
                // The render context, when one exists in the AR modes, is begun before and ended
                // after the batch draws, bracketing this pass's GL state.
                this.modelBatch.begin(this.camera);
                this.modelBatch.render(this.renderable);
                this.modelBatch.end();
                if (this.renderMode != RenderManager.RenderMode.RENDER_MODE_AR && this.renderMode != RenderManager.RenderMode.RENDER_MODE_CORNER_POINTER || this.renderContext == null) break;
                this.renderContext.end();
            }
        }
        // The snapshot is taken after the background is drawn, so the captured region includes it.
        if (this.updatePending) {
            this.snapshotTarget.snapshot = ScreenCapture.captureRegion(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            this.cameraStateList.add(this.snapshotTarget);
            this.updatePending = false;
        }
    }

    /**
     * Only records the target; the capture itself happens at the end of the next prepare.
     */
    @Override
    public final void onPoseCaptured(CameraState cameraState) {
        this.snapshotTarget = cameraState;
        this.updatePending = true;
    }

    /**
     * Three cases: a first state without an image is only remembered; a state with an image, or
     * the first state seen, becomes the new background texture; any other state only updates the
     * pose and field of view of the stored target.
     */
    @Override
    public final void onBackgroundCapture(CameraState cameraState) {
        if (this.snapshotTarget == null && cameraState.snapshot == null) {
            this.snapshotTarget = cameraState;
            return;
        }
        if (this.snapshotTarget == null || cameraState.snapshot != null) {
            this.snapshotTarget = cameraState;
            this.textureDirty = true;
            this.captureWidth = cameraState.snapshot.getWidth();
            this.captureHeight = cameraState.snapshot.getHeight();
            this.captureRotation = cameraState.fieldOfView;
            if (this.backgroundTexture != null) {
                this.backgroundTexture.dispose();
            }
            // The texture takes the snapshot's pixels, after which the snapshot is disposed and
            // textureDirty makes prepare apply the new texture.
            this.backgroundTexture = new Texture(cameraState.snapshot);
            if (cameraState.snapshot != null) {
                cameraState.snapshot.dispose();
            }
            return;
        }
        this.snapshotTarget.position.set(cameraState.position);
        this.snapshotTarget.direction.set(cameraState.direction);
        this.snapshotTarget.up.set(cameraState.up);
        this.snapshotTarget.fieldOfView = cameraState.fieldOfView;
    }

    /**
     * Frees whichever of the four plane textures exist, since YV12 uses Y and UV and NV12 uses Y,
     * U and V, then the shared quad.
     */
    private void disposeYuvResources() {
        for (Texture texture : new Texture[]{this.yTexture, this.uvTexture, this.uTexture, this.vTexture}) {
            if (texture != null) {
                texture.dispose();
            }
        }
        this.yTexture = null;
        this.uvTexture = null;
        this.uTexture = null;
        this.vTexture = null;
        if (this.quadMesh != null) {
            this.quadMesh.dispose();
            this.quadMesh = null;
        }
    }

    /**
     * Disposes the previous batch before replacing it, so passing null releases the current batch.
     */
    private void setModelBatch(ModelBatch modelBatch) {
        if (this.modelBatch != null) {
            this.modelBatch.dispose();
        }
        this.modelBatch = modelBatch;
    }

    /**
     * The lifecycle callbacks here do nothing; resources are handled through create, resize,
     * prepare and dispose.
     */
    @Override
    public final void onReset() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onSurfaceLost() {
    }

    @Override
    public final void onFrameAvailable() {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onEnterBackground() {
    }

    @Override
    public final void onExitBackground() {
    }

    /**
     * Chosen by getBackgroundMode; 3D only and AR bind share the default branches, which draw a
     * plan through the model batch.
     */
    static enum BackgroundMode {
        BACKGROUND_3D_ONLY,
        BACKGROUND_AR_BIND,
        BACKGROUND_AR_YUV_NV12,
        BACKGROUND_AR_YUV_YV12,
        BACKGROUND_AR_EXT_BIND;

    }

}
